/*
 * Checks what the main screen does at start and after: its five tab labels, a pager that ignores
 * touch, which of two banner views shows, and the app font. It also checks the first sync of
 * problems into the local database, the notice dialog and the back-button page history. Every test
 * begins with startApp, and dao blocks read the same tables the app writes, so 18 problems,
 * version 2 and one script are what a first sync leaves.
 */
package torvilin.net.opicscripter

import android.graphics.Typeface
import android.os.Process
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import torvilin.net.opicscripter.activity.widget.HelpDialog
import torvilin.net.opicscripter.application.JHApplication
import torvilin.net.opicscripter.db.entity.FirebaseVersionDto
import torvilin.net.opicscripter.util.JHSharedPreference

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    /**
     * The tab labels are read in order 0 to 4; adView_adam is the banner that shows, and mAdView
     * stays gone.
     */
    @Test
    fun startsWithTabsFontAndOneBanner() {
        val activity = startApp()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)!!
        assertEquals(listOf("카드", "스크립트", "앱 정보", "테스트", "로그인"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Paging by swipe is off: the pager takes no touch.
        assertFalse(activity.viewPager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adView_adam)!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mAdView)!!.visibility)
        // The bundled font is applied under the content view.
        val banner = activity.findViewById<TextView>(R.id.adView_adam)!!
        assertNotNull(JHApplication.mTypeface)
        // Comparing with Typeface.DEFAULT only shows that some other face was set on the banner,
        // not which one.
        assertNotEquals(Typeface.DEFAULT, banner.typeface)
    }

    /**
     * A first start leaves 18 problems, stored version 2 and a single sample script attached to
     * problem 1.
     */
    @Test
    fun syncStoresProblemsVersionAndSampleOnceThenDownloadsNothingNew() {
        startApp()
        assertEquals(18, dao { ProblemDao().getAllProblem() }.size)
        assertEquals(2, dao { FirebaseVersionDao().getFirebaseVersion() })
        val scripts = dao { ScriptDao().getAllScript() }
        assertEquals(listOf(1L), scripts.map { it.pid })

        // An older stored version makes the next start sync again: only problems after the newest
        // stored one are fetched, and the sample script is not seeded twice.
        dao { FirebaseVersionDao().updateFirebaseVersion(FirebaseVersionDto(1, 1)) }
        // Lowering the stored version to 1 is what makes this second start sync. Afterwards the
        // counts equal the first start's: still 18 problems, version back to 2 and one script.
        val again = startApp(firstStart = false)
        // syncDone is checked on the second activity, because the assertions below need its sync
        // finished, not the first one's.
        waitFor { syncDone(again) }
        assertEquals(18, dao { ProblemDao().getAllProblem() }.size)
        assertEquals(2, dao { FirebaseVersionDao().getFirebaseVersion() })
        assertEquals(1, dao { ScriptDao().getAllCount() })
    }

    @Test
    fun noticeShowsOncePerDate() {
        val activity = startApp()
        // The notice is a DialogFragment found by its tag, and its dialog's title, message and
        // button texts are read directly.
        val notice = activity.supportFragmentManager.findFragmentByTag("dialog_tag_notice") as DialogFragment
        val dialog = notice.dialog!!
        assertEquals("공지사항", dialog.findViewById<TextView>(R.id.tvTitle).text)
        assertEquals("새 문제가 추가되었습니다.", dialog.findViewById<TextView>(R.id.tvMessage).text)
        assertEquals("OK", dialog.findViewById<TextView>(R.id.btnPositive).text)
        // With help turned on, confirming the notice shows the help overlay.
        JHSharedPreference.showHelp = true
        dialog.findViewById<View>(R.id.btnPositive).performClick()
        // The HelpDialog check runs only after the notice fragment is no longer added.
        waitFor { !notice.isAdded }
        assertTrue(ShadowDialog.getLatestDialog() is HelpDialog)

        // The same notice date is not shown again.
        activity.checkNotify()
        // The sleep and waitFor give checkNotify time to act. The fragments are then filtered to
        // the notice tag, and an empty result means no second notice was added.
        Thread.sleep(500)
        waitFor { true }
        assertEquals(emptyList<String>(), activity.supportFragmentManager.fragments.mapNotNull { it.tag }.filter { it == "dialog_tag_notice" })
    }

    @Test
    fun backWalksPageHistoryThenExitsOnSecondPress() {
        val activity = startApp()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)!!
        tabs.getTabAt(1)!!.select()
        tabs.getTabAt(2)!!.select()
        activity.onBackPressed()
        assertEquals(1, activity.viewPager.currentItem)
        activity.onBackPressed()
        assertEquals(0, activity.viewPager.currentItem)

        // At page 0 the first press only warns with a toast and leaves the process alive.
        activity.onBackPressed()
        assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        // On a device the process ends inside the second press.
        runCatching { activity.onBackPressed() }
        // runCatching lets the test reach this check even if the exiting press throws;
        // ShadowProcess records the kill of this pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
