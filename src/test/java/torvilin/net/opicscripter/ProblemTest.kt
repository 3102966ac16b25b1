/*
 * Exercises AddProblemActivity, the editor for a problem sentence. A new problem is posted to the
 * test server and also stored locally, and blank input is refused. An existing problem opened by
 * id can be rewritten, or deleted along with its scripts. The editor is built directly with
 * Robolectric, apart from the main screen, so tests that need the synced problems call startApp
 * first.
 */
package torvilin.net.opicscripter

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import torvilin.net.opicscripter.activity.AddProblemActivity
import torvilin.net.opicscripter.db.entity.ScriptDto
import torvilin.net.opicscripter.util.JHSharedPreference

@RunWith(RobolectricTestRunner::class)
class ProblemTest : AppTest() {

    /**
     * With no pId the intent carries no extra, which opens the editor for a new problem; with an
     * id it opens that stored problem. setup() takes the activity through create, start and
     * resume.
     */
    private fun openProblemEditor(pId: Long? = null): AddProblemActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AddProblemActivity::class.java)
        if (pId != null) intent.putExtra("pId", pId)
        return Robolectric.buildActivity(AddProblemActivity::class.java, intent).setup().get()
    }

    /**
     * The text is set before the OK click so that the click sees it.
     */
    private fun AddProblemActivity.submit(text: String) {
        findViewById<EditText>(R.id.problemScript).setText(text)
        findViewById<Button>(R.id.problemOk).performClick()
    }

    @Test
    fun submittedProblemReachesTheServerAndTheLocalList() {
        startApp()
        // The count is taken first so that the new submission can be found at index before, the
        // end of the list after this post.
        val before = server.submissions().size
        val activity = openProblemEditor()
        activity.submit("Describe your favourite food.")
        waitFor { activity.isFinishing }
        // The server receives the sentence under "problem" and the string "1" under "problemId".
        assertEquals(mapOf("problem" to "Describe your favourite food.", "problemId" to "1"), server.submissions()[before])
        assertEquals(1, JHSharedPreference.insertProblemCount)
        // The local list grows from the 18 synced problems to 19.
        waitFor { dao { ProblemDao().getAllProblem() }.size == 19 }
        val local = dao { ProblemDao().getAllProblem() }.single { it.sentence == "Describe your favourite food." }
        // The local copy gets category Q, the career value 기타 and randomNumber -1.
        assertEquals(listOf("Q", "기타", -1), listOf(local.category, local.career, local.randomNumber))
    }

    @Test
    fun emptyTextIsRefusedAndARejectedSubmissionShowsTheError() {
        val activity = openProblemEditor()
        // An empty string is refused with a toast straight after the click, with no wait.
        activity.submit("")
        assertEquals("문장을 입력해주세요.", ShadowToast.getTextOfLatestToast())

        val before = server.submissions().size
        // Three spaces do not get that toast. The failure toast carrying the error text general
        // comes only after a wait, the server's submissions keep their count, insertProblemCount
        // stays 0 and the editor stays open.
        activity.submit("   ")
        waitFor { ShadowToast.getTextOfLatestToast() == "질문 입력에 실패했습니다. general" }
        assertEquals(before, server.submissions().size)
        assertEquals(0, JHSharedPreference.insertProblemCount)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun existingProblemIsEditedOrDeletedWithItsScripts() {
        startApp()
        val edit = openProblemEditor(2)
        // The text field is filled from problem 2 asynchronously, so the edit waits for it to be
        // non-empty first.
        waitFor { edit.findViewById<EditText>(R.id.problemScript).text.isNotEmpty() }
        edit.submit("Describe your room.")
        waitFor { dao { ProblemDao().getProblemFromId(2) }!!.sentence == "Describe your room." }
        assertTrue(edit.isFinishing)

        // A script is attached to problem 2 so the delete can be shown to remove it too:
        // afterwards neither the problem nor any script for id 2 remains.
        dao { ScriptDao().insertScript(ScriptDto(2, "A script", null)) }
        val delete = openProblemEditor(2)
        waitFor { delete.findViewById<EditText>(R.id.problemScript).text.isNotEmpty() }
        delete.findViewById<Button>(R.id.problemDelete).performClick()
        waitFor { dao { ProblemDao().getProblemFromId(2) } == null }
        assertNull(dao { ScriptDao().getProblemScript(2) })
        assertTrue(delete.isFinishing)
    }
}
