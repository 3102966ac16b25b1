/*
 * Covers the script tab and AddScriptActivity. List rows open the script editor with the problem
 * id and the script id, and the floating button opens the problem editor. Pull-to-refresh reorders
 * the list, and scripts are added, changed and removed through the editor. rows() is used as a map
 * from a row's sentence to its view, and the script editor is built straight from an intent, so
 * its mode depends only on the two extras.
 */
package torvilin.net.opicscripter

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import torvilin.net.opicscripter.activity.AddProblemActivity
import torvilin.net.opicscripter.activity.AddScriptActivity
import torvilin.net.opicscripter.activity.MainActivity
import torvilin.net.opicscripter.adapter.ProblemListAdapter
import torvilin.net.opicscripter.db.entity.ProblemDto

@RunWith(RobolectricTestRunner::class)
class ScriptListTest : AppTest() {

    /**
     * Returns only after rows appear, since the list fills after the tab is selected.
     */
    private fun scriptTab(activity: MainActivity): RecyclerView {
        activity.findViewById<TabLayout>(R.id.tabs)!!.getTabAt(1)!!.select()
        val list = activity.page(1).requireView().findViewById<RecyclerView>(R.id.scriptList)
        waitFor { list.rows().isNotEmpty() }
        return list
    }

    /**
     * A scriptId of -1 opens the editor with no script, in add mode; any other id opens that
     * script for editing.
     */
    private fun openScriptEditor(pId: Long, scriptId: Long): AddScriptActivity {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddScriptActivity::class.java)
            .putExtra("pId", pId).putExtra("scriptId", scriptId)
        return Robolectric.buildActivity(AddScriptActivity::class.java, intent).setup().get()
    }

    @Test
    fun rowsOpenTheScriptEditorAndTheFabAddsAProblem() {
        val activity = startApp()
        val list = scriptTab(activity)
        // The first sample problem already has the seeded script, so its row shows the script text
        // once bound.
        val withScript = list.rows().getValue("Let's start the interview now. Tell me a little bit about yourself.")
        waitFor { withScript.findViewById<TextView>(R.id.tvScript).visibility == View.VISIBLE }
        assertTrue(withScript.findViewById<TextView>(R.id.tvScript).text.startsWith("Hi, my name is OOO."))
        // Clicking the row starts AddScriptActivity with pId 1 and the sample script's id 1.
        withScript.performClick()
        var started = shadowOf(activity).nextStartedActivity
        assertEquals(AddScriptActivity::class.java.name, started.component!!.className)
        assertEquals(1L, started.getLongExtra("pId", 0))
        assertEquals(1L, started.getLongExtra("scriptId", 0))

        // A problem with no script starts the same editor, but with scriptId -1.
        val withoutScript = list.rows().getValue("You indicated in the survey that you live in an apartment. Describe your home.")
        withoutScript.performClick()
        started = shadowOf(activity).nextStartedActivity
        assertEquals(2L, started.getLongExtra("pId", 0))
        assertEquals(-1L, started.getLongExtra("scriptId", 0))

        // The FAB leads to AddProblemActivity instead of the script editor.
        activity.page(1).requireView().findViewById<FloatingActionButton>(R.id.fab).performClick()
        assertEquals(AddProblemActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun pullToRefreshReshufflesIntoStoredOrderAndScrollingHidesTheFab() {
        val activity = startApp()
        val list = scriptTab(activity)
        val refresh = activity.page(1).requireView().findViewById<SwipeRefreshLayout>(R.id.scriptListRefresh)
        // SwipeRefreshLayout has no getter for its listener. The private mListener field is
        // therefore read by reflection, and onRefresh is called directly, as a pull would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // isRefreshing is set first so that its return to false marks the end of the refresh.
        refresh.isRefreshing = true
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { !refresh.isRefreshing }
        val stored = dao { ProblemDao().getAllProblem() }
        // More than one distinct randomNumber shows that the refresh wrote a shuffle into the
        // table. The adapter's section ids must then match the order getAllProblem returns.
        assertTrue(stored.map { it.randomNumber }.distinct().size > 1)
        waitFor { (list.adapter as ProblemListAdapter).allSections.map { it.id } == stored.map { it.id } }

        val fab = activity.page(1).requireView().findViewById<FloatingActionButton>(R.id.fab)
        // Scrolling down 200 px hides the FAB. A partial scroll back of 100 px, not a return to
        // the top, is enough to show it again.
        list.scrollBy(0, 200)
        waitFor { fab.visibility != View.VISIBLE }
        list.scrollBy(0, -100)
        waitFor { fab.visibility == View.VISIBLE }
    }

    @Test
    fun scriptIsAddedEditedAndDeletedWhenEmptied() {
        startApp()
        // Problem 2 has no script, so id -1 gives add mode: the OK button reads 추가 and the delete
        // button is gone.
        val add = openScriptEditor(2, -1)
        assertEquals("추가", add.findViewById<Button>(R.id.editOk).text)
        assertEquals(View.GONE, add.findViewById<Button>(R.id.editDelete).visibility)
        add.findViewById<EditText>(R.id.editScript).setText("I live in a small apartment.")
        add.findViewById<Button>(R.id.editOk).performClick()
        waitFor { add.isFinishing }
        // The added script is looked up by its problem id, and its own id is then used to reopen
        // it.
        val script = dao { ScriptDao().getProblemScript(2) }!!
        assertEquals("I live in a small apartment.", script.sentence)

        val edit = openScriptEditor(2, script.id)
        waitFor { edit.findViewById<EditText>(R.id.editScript).text.toString() == "I live in a small apartment." }
        // Opened with a real id, the editor loads the text and labels OK 수정; saving replaces the
        // sentence under the same script id.
        assertEquals("수정", edit.findViewById<Button>(R.id.editOk).text)
        edit.findViewById<EditText>(R.id.editScript).setText("I live in a big house.")
        edit.findViewById<Button>(R.id.editOk).performClick()
        waitFor { edit.isFinishing }
        assertEquals("I live in a big house.", dao { ScriptDao().getScript(script.id) }!!.sentence)

        val delete = openScriptEditor(2, script.id)
        waitFor { delete.findViewById<EditText>(R.id.editScript).text.isNotEmpty() }
        // Delete is followed by OK, and only after that pair does the editor finish with the
        // script gone.
        delete.findViewById<Button>(R.id.editDelete).performClick()
        delete.findViewById<Button>(R.id.editOk).performClick()
        waitFor { delete.isFinishing }
        assertNull(dao { ScriptDao().getScript(script.id) })
    }

    @Test
    fun editButtonShowsOnlyForSubmittedProblemsAndOpensTheProblemEditor() {
        startApp()
        // insertProblem returns the new row's id; this row is added locally instead of coming from
        // the sync.
        val submitted = dao { ProblemDao().insertProblem(ProblemDto(category = "Q", career = "기타", sentence = "My own question")) }
        val editor = openScriptEditor(submitted, -1)
        waitFor { editor.findViewById<TextView>(R.id.problemText).text == "My own question" }
        // For such a problem the edit button shows. Pressing it opens AddProblemActivity for the
        // same pId and finishes this editor.
        assertEquals(View.VISIBLE, editor.findViewById<ImageButton>(R.id.btnEdit).visibility)
        editor.findViewById<ImageButton>(R.id.btnEdit).performClick()
        val started = shadowOf(editor).nextStartedActivity
        assertEquals(AddProblemActivity::class.java.name, started.component!!.className)
        assertEquals(submitted, started.getLongExtra("pId", 0))
        assertTrue(editor.isFinishing)

        val synced = openScriptEditor(1, -1)
        // Problem 1 comes from the sync and its category shows as Q1; for it the edit button is
        // not visible.
        waitFor { synced.findViewById<TextView>(R.id.tvCategory).text == "Q1" }
        assertFalse(synced.findViewById<ImageButton>(R.id.btnEdit).visibility == View.VISIBLE)
    }
}
