/*
 * Drives the login tab of the started app through Robolectric. Each test signs out of
 * FirebaseAuth, opens the fifth tab and works on that page's view. A login fills the email and
 * password fields and clicks the button. The tests then read the page's visibility, the stored
 * preferences and Firebase's current user, or else the latest toast or the next started activity.
 */
package torvilin.net.opicscripter

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import torvilin.net.opicscripter.activity.JoinActivity
import torvilin.net.opicscripter.util.JHSharedPreference

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {

    /**
     * Runs before every test, so each one begins with no Firebase user and the login form showing
     * instead of the signed-in panel.
     */
    @Before
    fun signedOut() = FirebaseAuth.getInstance().signOut()

    private fun loginPage(): View {
        val activity = startApp()
        // Index 4 is the last of the five tabs, the login page; page(4) then hands back the
        // fragment whose view the tests read.
        activity.findViewById<TabLayout>(R.id.tabs)!!.getTabAt(4)!!.select()
        waitFor { true }
        return activity.page(4).requireView()
    }

    /**
     * Both fields are set before the click, so the click handler reads the new text; this helper
     * does not wait for any result.
     */
    private fun View.login(email: String, password: String) {
        findViewById<EditText>(R.id.evEmail).setText(email)
        findViewById<EditText>(R.id.evPassword).setText(password)
        findViewById<Button>(R.id.btnLogin).performClick()
    }

    @Test
    fun knownUserLogsInAndOut() {
        val page = loginPage()
        page.login("minsu@example.com", "secret")
        waitFor { page.findViewById<View>(R.id.clLogined).visibility == View.VISIBLE }
        assertEquals(View.GONE, page.findViewById<View>(R.id.clLoginForm).visibility)
        assertEquals(R.drawable.man, shadowOf(page.findViewById<ImageView>(R.id.logo).drawable).createdFromResId)
        assertEquals("minsu@example.com", JHSharedPreference.token)
        assertEquals("민수", JHSharedPreference.currentUser!!.nicname)

        // Logout is checked with no wait, so the form and both user stores are expected to change
        // within the click itself.
        page.findViewById<Button>(R.id.btnLogout).performClick()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.clLoginForm).visibility)
        assertNull(JHSharedPreference.currentUser)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun blankInputAndUnknownUsersAreRefused() {
        val page = loginPage()
        // An email of one space counts as blank, and the refusal toast is read right after the
        // click with no wait, so it is raised before any sign-in attempt.
        page.login(" ", "secret")
        assertEquals("아이디 또는 패스워드를 입력하세요.", ShadowToast.getTextOfLatestToast())

        // An unknown address gets the failure toast only after a wait, and afterwards the form
        // still shows and no user is stored.
        page.login("nobody@example.com", "secret")
        waitFor { ShadowToast.getTextOfLatestToast() == "인증에 실패하였습니다." }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.clLoginForm).visibility)
        assertNull(JHSharedPreference.currentUser)
    }

    @Test
    fun joinButtonOpensJoinScreen() {
        val page = loginPage()
        page.findViewById<Button>(R.id.btnJoin).performClick()
        // The started intent is read from the application's shadow and must name JoinActivity as
        // its component.
        val started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(JoinActivity::class.java.name, started.component!!.className)
    }
}
