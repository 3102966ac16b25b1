package torvilin.net.opicscripter

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import telmelix.net.talkenglish.activity.widget.popupdialog.AlertDialogFragment
import torvilin.net.opicscripter.activity.BaseActivity
import torvilin.net.opicscripter.activity.MainActivity
import torvilin.net.opicscripter.db.RoomDB
import java.nio.file.Path

/**
 * Base of the tests: one server stand-in for the whole run, with the app's URL settings pointed at
 * it before the app reads them, and a fresh database for every test.
 */
abstract class AppTest {

    companion object {
        val server: StubServer by lazy {
            StubServer.start(0, Path.of("stubs/server/data")).also {
                System.setProperty("opic.rest_api_url", it.restUrl())
                System.setProperty("opic.app_info_url", it.appInfoUrl())
            }
        }
    }

    init {
        server
    }

    val db: RoomDB get() = RoomDB.invoke()

    /**
     * Starts the app the way its launcher does. On a first start it waits until the sync has ended
     * and the notice is up.
     */
    fun startApp(firstStart: Boolean = true): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        if (firstStart) waitFor { syncDone(activity) && activity.supportFragmentManager.findFragmentByTag("dialog_tag_notice") != null }
        return activity
    }

    /** True once the download dialog has been shown and dismissed again. */
    fun syncDone(activity: MainActivity): Boolean {
        val field = BaseActivity::class.java.getDeclaredField("mDialogDownLoading")
        field.isAccessible = true
        val dialog = field.get(activity) as AlertDialogFragment?
        return dialog != null && !dialog.isAdded
    }

    fun <T> dao(block: suspend RoomDB.() -> T): T = runBlocking { db.block() }

    /** Runs the main looper until the condition holds; background work runs on its own threads. */
    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("condition not reached in $timeoutMs ms")
    }

    fun MainActivity.page(position: Int): Fragment = viewPagerAdapter.fragments[position]

    /** The rows of a list whose problem text has been bound, by that text. */
    fun RecyclerView.rows(): Map<String, View> = (0 until childCount).map { getChildAt(it) }
        .associateBy { it.findViewById<TextView>(R.id.problem).text.toString() }
        .filterKeys { it.isNotEmpty() }

    @After
    fun closeDatabase() {
        // Lets list rows still binding in the background finish before their database closes.
        repeat(5) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        val field = RoomDB::class.java.getDeclaredField("instance")
        field.isAccessible = true
        (field.get(null) as RoomDB?)?.close()
        field.set(null, null)
    }
}
