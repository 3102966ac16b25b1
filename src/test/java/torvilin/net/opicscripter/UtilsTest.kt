/*
 * Unit checks for the helpers in util, kohttp.util and application: preference storage of the
 * user; the text, date and unit helpers; the single-click listener; and encryption. They also
 * check URL reading, the activity stack and the JSON and form builders. Unlike the screen tests,
 * this class does not extend AppTest; it runs under Robolectric for Android classes, the clock and
 * resources.
 */
package torvilin.net.opicscripter

import android.view.View
import io.github.rybalkinsd.kohttp.dsl.context.HttpPostContext
import io.github.rybalkinsd.kohttp.dsl.context.Method
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import torvilin.net.opicscripter.activity.AddProblemActivity
import torvilin.net.opicscripter.activity.JoinActivity
import torvilin.net.opicscripter.application.JHActivityTaskManager
import torvilin.net.opicscripter.firebase.model.UserInfoVo
import torvilin.net.opicscripter.kohttp.util.Form
import torvilin.net.opicscripter.kohttp.util.flatMap
import torvilin.net.opicscripter.kohttp.util.json
import torvilin.net.opicscripter.kohttp.util.makeHttpContext
import torvilin.net.opicscripter.util.Crypto
import torvilin.net.opicscripter.util.JHError
import torvilin.net.opicscripter.util.JHSharedPreference
import torvilin.net.opicscripter.util.LOG
import torvilin.net.opicscripter.util.OnSingleClickListener
import torvilin.net.opicscripter.util.dpToPx
import torvilin.net.opicscripter.util.getDate_hhmmss
import torvilin.net.opicscripter.util.getStringFromUrl
import torvilin.net.opicscripter.util.isEmpty
import torvilin.net.opicscripter.util.isEmptyTrim
import java.io.IOException
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun storedUserSurvivesAsJsonAndClearsToNull() {
        // A stored user must read back equal to the one that was set, and setting null must read
        // back null, not the earlier user.
        val user = UserInfoVo("a@example.com", "IH", "에이", "female", "uid", 2)
        JHSharedPreference.currentUser = user
        assertEquals(user, JHSharedPreference.currentUser)
        JHSharedPreference.currentUser = null
        assertNull(JHSharedPreference.currentUser)
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun textAndUnitHelpers() {
        assertTrue("  \t\n".isEmptyTrim())
        assertTrue(isEmpty(null))
        assertEquals(false, isEmpty(" a "))
        // Both the ISO form with T and Z and the space-separated form yield the time part; text
        // that does not parse comes back unchanged.
        assertEquals("13:05:09", "2021-01-19T13:05:09Z".getDate_hhmmss())
        assertEquals("13:05:09", "2021-01-19 13:05:09".getDate_hhmmss())
        assertEquals("not a date", "not a date".getDate_hhmmss())
        assertEquals(48, 16.dpToPx())
        // Joins the remaining arguments with the first one as separator, and writes null as
        // "null".
        assertEquals("a-1-null", LOG.getString("-", "a", 1, null))
        assertEquals("Code: 1 Decriptio: timeout", JHError.NETWORK_TIMEOUT.print())
    }

    @Test
    fun singleClickListenerDropsQuickRepeats() {
        var clicks = 0
        val listener = OnSingleClickListener { clicks++ }
        val view = View(RuntimeEnvironment.getApplication())
        // Clicks come at 1 s, 1.2 s and 1.6 s on the shadow clock. The one 200 ms after an
        // accepted click is dropped, and the one 600 ms after it counts, giving 2.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        listener.onClick(view)
        ShadowSystemClock.advanceBy(Duration.ofMillis(200))
        listener.onClick(view)
        ShadowSystemClock.advanceBy(Duration.ofMillis(400))
        listener.onClick(view)
        assertEquals(2, clicks)
    }

    @Test
    fun cryptoDecryptsWhatItEncrypted() {
        val secret = Crypto.encrypt("p@ssw0rd", "0123456789abcdef")
        assertTrue(secret.isNotEmpty() && secret != "p@ssw0rd")
        assertEquals("p@ssw0rd", Crypto.decrypt(secret, "0123456789abcdef"))
        // Text that is not a valid cipher decrypts to an empty string instead of throwing.
        assertEquals("", Crypto.decrypt("not base64 cipher", "0123456789abcdef"))
    }

    @Test
    fun stringFromAnUnreachableUrlThrowsTheConnectionError() {
        val closedPort = ServerSocket(0).use { it.localPort }
        // Nothing listens on the freed port, so getStringFromUrl lets the connection's IOException
        // reach the caller.
        assertThrows(IOException::class.java) { "http://localhost:$closedPort/".getStringFromUrl() }
    }

    @Test
    fun activityStackFollowsResumesAndDestroys() {
        // The manager is one shared instance, so the count is compared with a value taken during
        // the test instead of with a fixed number.
        val tasks = JHActivityTaskManager.instance
        val join = Robolectric.buildActivity(JoinActivity::class.java).setup()
        val add = Robolectric.buildActivity(AddProblemActivity::class.java).setup()
        // The activity set up last is lastActivity. Resuming join again makes it the last one, and
        // destroying it lowers activityCount by one.
        assertSame(add.get(), tasks.lastActivity)
        join.pause().resume()
        assertSame(join.get(), tasks.lastActivity)
        val count = tasks.activityCount
        join.pause().stop().destroy()
        assertEquals(count - 1, tasks.activityCount)
    }

    @Test
    fun kohttpHelpersBuildBodiesAndContexts() {
        // Values nest: a list keeps null as null, and a nested json block is embedded as an
        // object.
        assertEquals("""{"a":1,"b":"x","c":["y",2,null],"d":{"e":true}}""",
            json { "a" to 1; "b" to "x"; "c" to listOf("y", 2, null); "d" to json { "e" to true } })
        // Quotes, backslashes and line breaks in strings are escaped.
        assertEquals("""{"s":"say \"hi\"\\\n","l":["a\"b"]}""", json { "s" to "say \"hi\"\\\n"; "l" to listOf("a\"b") })
        val form = Form().apply { "name" to "a b"; "n" to 3 }
        // The flattened body reads name=a%20b&n=3: the space is encoded as %20 and the number is
        // written as digits.
        assertEquals("name=a%20b&n=3", form.makeBody().flatMap { it })
        // makeHttpContext on POST gives the POST context type.
        assertTrue(Method.POST.makeHttpContext() is HttpPostContext)
    }
}
