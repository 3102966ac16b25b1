/*
 * Tests the card, app-info and mock-test tabs of the main screen, and the card adapter on its own.
 * The card test reads the swipe callback out of the list's ItemTouchHelper to swipe without touch
 * events. The app-info tests point the list's URL through a system property and check the rows,
 * the locale names and the store link. The mock-test test steps the page through its numbered
 * questions with the next and previous buttons.
 */
package torvilin.net.opicscripter

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import torvilin.net.opicscripter.activity.MainActivity
import torvilin.net.opicscripter.activity.fragment.TestPageFragment
import torvilin.net.opicscripter.adapter.AppInfoListAdapter
import torvilin.net.opicscripter.adapter.ScriptListAdapter
import torvilin.net.opicscripter.db.entity.ProblemDto
import torvilin.net.opicscripter.db.entity.ScriptDto
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class TabsTest : AppTest() {

    /**
     * Selecting the tab through TabLayout moves the pager the way a user's tap would.
     */
    private fun MainActivity.selectTab(position: Int) = findViewById<TabLayout>(R.id.tabs)!!.getTabAt(position)!!.select()

    @Test
    fun cardTabStacksProblemsWithAScriptAndASwipeSendsTheTopCardBack() {
        val activity = startApp()
        // Problems 3 and 5 get scripts besides the seeded one on problem 1, so three problems have
        // a script.
        dao { ScriptDao().insertScript(ScriptDto(3, "My daily routine.", null)) }
        dao { ScriptDao().insertScript(ScriptDto(5, "My project.", null)) }
        // Leaving the card tab and coming back lets it show the scripts added after start.
        activity.selectTab(1)
        activity.selectTab(0)
        val cards = activity.page(0).requireView().findViewById<RecyclerView>(R.id.scriptList)
        val adapter = cards.adapter as ScriptListAdapter
        // The cards are exactly the problems that have a script, in id order 1, 3, 5.
        waitFor { adapter.allSections.map { it.id } == listOf(1L, 3L, 5L) }
        waitFor { cards.rows().size == 3 }

        // The ItemTouchHelper is the list's first item decoration, and its private mCallback is
        // read by reflection so swipe methods can be called directly.
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(cards.getItemDecorationAt(0)) as ItemTouchHelper.Callback
        val top = cards.findViewHolderForAdapterPosition(0)!!
        // ItemTouchHelper packs idle flags in bits 0-7, swipe flags in bits 8-15 and drag flags in
        // bits 16-23, so shr 8 drops the idle byte. Equality with UP|DOWN|LEFT|RIGHT, 1+2+4+8 =
        // 15, means every swipe direction is allowed and no drag.
        assertEquals(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
            swipe.getMovementFlags(cards, top) shr 8)
        // Swiping the top card UP moves it to the end: [1, 3, 5] becomes [3, 5, 1].
        swipe.onSwiped(top, ItemTouchHelper.UP)
        assertEquals(listOf(3L, 5L, 1L), adapter.allSections.map { it.id })
    }

    @Test
    fun appInfoTabListsOtherAppsInEnglishAndOpensTheStore() {
        val activity = startApp()
        activity.selectTab(2)
        val root = activity.page(2).requireView()
        // The version and build-date labels are fixed texts on this page.
        assertEquals("1.2.1", root.findViewById<TextView>(R.id.tvCreateVersion).text)
        assertEquals("2021.01.19", root.findViewById<TextView>(R.id.tvCreateDate).text)
        val list = root.findViewById<RecyclerView>(R.id.appInfo_ListView)
        // Waits for both the adapter count and the laid-out children, since the names are read
        // from child views.
        waitFor { list.adapter!!.itemCount == 2 && list.childCount == 2 }
        assertEquals(listOf("TOEIC Words", "English Diary"), (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.app_name).text.toString() })
        // A click on the first row starts an ACTION_VIEW intent with a market details URI for that
        // app's package, read from the application's shadow.
        list.getChildAt(0).performClick()
        val started = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("market://details?id=net.example.toeicwords", started.dataString)
    }

    @Test
    fun appInfoTabWithoutAConnectionShowsNoApps() {
        // Binding to port 0 picks a free port, and closing the socket leaves nothing listening
        // there, so the request is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        // The app-info URL comes from this property; the finally block sets it back to the test
        // server's URL so that later tests see the normal list.
        System.setProperty("opic.app_info_url", "http://localhost:$closedPort/app_info.php")
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        val uncaught = mutableListOf<Throwable>()
        // Anything thrown uncaught on the main thread is collected here instead of ending the run,
        // so the test can assert that there was none.
        main.setUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            val activity = startApp()
            activity.selectTab(2)
            val list = activity.page(2).requireView().findViewById<RecyclerView>(R.id.appInfo_ListView)
            // The sleep gives the failed request time to return before the empty adapter is
            // checked.
            Thread.sleep(500)
            waitFor { true }
            assertEquals(0, list.adapter!!.itemCount)
            assertEquals(emptyList<Throwable>(), uncaught)
        } finally {
            main.uncaughtExceptionHandler = handler
            System.setProperty("opic.app_info_url", server.appInfoUrl())
        }
    }

    @Test
    fun cardAdapterBindsAFooterRowAndClearsAStaleScriptClick() {
        val activity = startApp()
        // The adapter gets a listener that does nothing, so clicks only affect the row itself.
        val adapter = ScriptListAdapter(activity, object : ScriptListAdapter.OnRecyclerSelectedListener {
            override fun onSelectedAddScript(problem: ProblemDto) {}
            override fun onSelectedItem(position: Int, item: Any) {}
        })
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        // The list becomes the activity's content, so rows are laid out and can be read as
        // children.
        activity.setContentView(list)
        val problems = dao { ProblemDao().getAllProblem() }
        // The first problem carries the seeded script, so its row shows tvScript.
        adapter.insertItem(problems.take(1))
        waitFor { list.getChildAt(0)?.findViewById<View>(R.id.tvScript)?.visibility == View.VISIBLE }

        // The row that showed the sample script is bound again to a problem without one.
        adapter.insertItem(problems.subList(1, 2))
        // The plus view marks a problem with no script.
        waitFor { list.getChildAt(0).findViewById<View>(R.id.plus).visibility == View.VISIBLE }
        list.getChildAt(0).performClick()
        // After the click, the reused row still keeps the old script text hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.tvScript).visibility)

        // With hasFooterView on, one problem gives two children: its row and a footer.
        adapter.hasFooterView = true
        adapter.insertItem(problems.take(1))
        waitFor { list.childCount == 2 }
    }

    @Test
    @Config(qualifiers = "ko")
    fun appInfoNamesAreKoreanInAKoreanLocale() {
        val activity = startApp()
        activity.selectTab(2)
        val list = activity.page(2).requireView().findViewById<RecyclerView>(R.id.appInfo_ListView)
        waitFor { list.childCount == 2 }
        assertEquals("토익 단어장", list.getChildAt(0).findViewById<TextView>(R.id.app_name).text)
        assertTrue((list.adapter as AppInfoListAdapter).itemCount == 2)
    }

    @Test
    fun mockTestWalksStepsFromQ1ToQ15() {
        val activity = startApp()
        activity.selectTab(3)
        // Tab 3 holds TestPageFragment, whose mTypefaceDSEG is the face the timer must use.
        val page = activity.page(3) as TestPageFragment
        val view = page.requireView()
        val category = view.findViewById<TextView>(R.id.categoryTxt)
        val problem = view.findViewById<TextView>(R.id.problemTxt)
        val next = view.findViewById<Button>(R.id.nextProblem)
        // Start loads Q1 and shows the timer.
        view.findViewById<Button>(R.id.start).performClick()
        waitFor { category.text == "Q1" }
        val first = problem.text.toString()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.timer).visibility)
        assertEquals(page.mTypefaceDSEG, view.findViewById<TextView>(R.id.timer).typeface)

        // Two quick taps load both steps, each into its own place.
        next.performClick()
        next.performClick()
        // Both quick taps take effect, so the page reaches Q3 instead of stopping at Q2.
        waitFor { category.text == "Q3" }
        view.findViewById<Button>(R.id.prevProblem).performClick()
        assertEquals("Q2", category.text)
        view.findViewById<Button>(R.id.prevProblem).performClick()
        assertEquals("Q1", category.text)
        assertEquals(first, problem.text.toString())
        // At Q1 the previous button is hidden.
        assertEquals(View.GONE, view.findViewById<View>(R.id.prevProblem).visibility)

        // From Q1 the loop steps through Q2 to Q15; at Q15 next is hidden, so 15 is the last step.
        for (step in 2..15) {
            next.performClick()
            waitFor { category.text == "Q$step" }
        }
        assertEquals(View.GONE, next.visibility)
    }
}
