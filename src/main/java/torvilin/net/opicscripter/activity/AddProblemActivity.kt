/*
 * Lets the user edit or delete an existing question, or submit a new one. The pId extra picks the
 * mode. In edit mode, the row is loaded from Room on an IO coroutine and the delete and OK buttons
 * are wired to Room calls. In add mode, the sentence goes through HttpService first and is stored
 * locally only in the success callback. The lifecycle overrides pass resume, pause and destroy on
 * to the two banner ad views.
 */
package torvilin.net.opicscripter.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.google.android.gms.ads.AdView
import com.kakao.adfit.ads.ba.BannerAdView
import torvilin.net.opicscripter.R
import torvilin.net.opicscripter.db.RoomDB
import torvilin.net.opicscripter.db.entity.ProblemDto
import torvilin.net.opicscripter.firebase.HttpService
import torvilin.net.opicscripter.util.IntentExtrasEnum
import torvilin.net.opicscripter.util.JHSharedPreference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddProblemActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_problem)
        // pId is null only when the intent has no extras at all. If extras exist without this key,
        // getLong returns 0, so edit mode runs and the lookup decides what happens.
        val pId = intent.extras ?.getLong(IntentExtrasEnum.pId.name)

        /* ###################################################################
         * Problem already exists, Edit Mode
         */
        if (pId != null) {
            launch(Dispatchers.IO) {
                val rdb = RoomDB.invoke()
                val problemDao = rdb.ProblemDao()
                // If no row matches pId, the coroutine ends here and neither button gets a
                // listener.
                val problem = problemDao.getProblemFromId(pId) ?: return@launch

                launch {
                    findViewById<Button>(R.id.problemDelete).visibility = View.GONE
                    findViewById<Button>(R.id.problemDelete).visibility = View.VISIBLE

                    findViewById<EditText>(R.id.problemScript).setText(problem.sentence)

                    findViewById<Button>(R.id.problemDelete).setOnClickListener {
                        GlobalScope.launch {
                            val rdb = RoomDB.invoke()
                            val scriptDao = rdb.ScriptDao()
                            // Scripts keyed by pId are deleted before their problem, so none
                            // outlive it.
                            scriptDao.deleteScriptAll(pId)
                            RoomDB.invoke().ProblemDao().deleteProblem(problem)
                        }
                        // finish() runs at once and does not wait for the GlobalScope deletion.
                        finish()
                    }

                    findViewById<Button>(R.id.problemOk).setOnClickListener {
                        CoroutineScope(Dispatchers.IO).launch {
                            problem.sentence = findViewById<EditText>(R.id.problemScript).text.toString()
                            RoomDB.invoke().ProblemDao().updateProblem(problem)
                        }
                        finish()
                    }
                }
            }
            // The keyboard is requested right away, before the row finishes loading. The return
            // skips the add-mode setup.
            findViewById<EditText>(R.id.problemScript).apply { showKeyboard(this) }
            return
        }

        /* ###################################################################
         * Newly adding problem (NULL)
         */
        else {
            findViewById<Button>(R.id.problemDelete).visibility = View.GONE

            findViewById<Button>(R.id.problemOk).setOnClickListener {

                // Only a zero-length text is rejected, so whitespace-only input such as "   "
                // passes.
                if (findViewById<EditText>(R.id.problemScript).text.isEmpty()) {
                    showToast("문장을 입력해주세요.")
                    findViewById<EditText>(R.id.problemScript).requestFocus()
                    return@setOnClickListener
                }

                showDialogLoading()
                // The counter is copied locally and incremented before sending. If the stored
                // value is 4, the request carries 5.
                var count = JHSharedPreference.insertProblemCount
                CoroutineScope(Dispatchers.IO).launch {
                    HttpService.inputProblem(findViewById<EditText>(R.id.problemScript).text.toString(), ++count, {
                        launch(Dispatchers.Main) { hideDialogLoading() }
                        // The new count is saved only on success. On failure the increment is
                        // dropped, so the next attempt reuses the same number.
                        JHSharedPreference.insertProblemCount = count

                        val problem = ProblemDto()
                        problem.sentence = findViewById<EditText>(R.id.problemScript).text.toString()
                        problem.category = "Q"
                        problem.career = "기타"
                        // The stored value is the count negated, so a count of 5 stores -5.
                        problem.randomNumber = ((-1) * count)

                        launch(Dispatchers.IO) {
                            RoomDB.invoke().ProblemDao().insertProblem(problem)
                        }
                        finish()
                    }, {
                        hideDialogLoading()
                        // The failure callback's description is appended to the failure message.
                        showToast("질문 입력에 실패했습니다. " + it.description)
                    })
                }
            }
            findViewById<EditText>(R.id.problemScript).apply { showKeyboard(this) }
        }
    }

    override fun onResume() {
        super.onResume()
        try{
            // Both ad views are looked up by id with safe calls. Any exception is printed instead
            // of crashing the lifecycle callback.
            findViewById<BannerAdView>(R.id.adView_adam)?.resume()
            findViewById<AdView>(R.id.mAdView)?.resume()
        }catch (e: Exception){e.printStackTrace()}
    }

    override fun onPause() {
        super.onPause()
        try{
            findViewById<BannerAdView>(R.id.adView_adam)?.pause()
            findViewById<AdView>(R.id.mAdView)?.pause()
            // The keyboard is hidden whenever the screen pauses, in both modes.
            hideKeyboard()
        }catch (e: Exception){e.printStackTrace()}
    }

    override fun onDestroy() {
        super.onDestroy()
        try{
            // The ad views are destroyed after super.onDestroy(), with errors only printed.
            findViewById<BannerAdView>(R.id.adView_adam)?.destroy()
            findViewById<AdView>(R.id.mAdView)?.destroy()
        }catch (e: Exception){e.printStackTrace()}
    }
}
