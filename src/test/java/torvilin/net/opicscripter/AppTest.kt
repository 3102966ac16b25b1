package torvilin.net.opicscripter

import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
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

    /** Starts the app the way its launcher does and waits until the start-up sync is done. */
    fun startApp(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { runBlocking { RoomDB.invoke().FirebaseVersionDao().getFirebaseVersion() } != null }
        return controller
    }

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

    @After
    fun closeDatabase() {
        val field = RoomDB::class.java.getDeclaredField("instance")
        field.isAccessible = true
        (field.get(null) as RoomDB?)?.close()
        field.set(null, null)
    }
}
