/*
 * Lets the user write, replace or delete one script for a problem, using the problem id and script
 * id passed in the intent extras. Background coroutines read the problem and script through RoomDB
 * and fill the views. The sign of scriptId picks the button label and what the confirm button
 * does. The confirm button then inserts, updates or deletes the row and finishes the activity. The
 * lifecycle overrides pass resume, pause and destroy on to the two banner ad views.
 */
package torvilin.net.opicscripter.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.google.android.gms.ads.AdView
import com.kakao.adfit.ads.ba.BannerAdView

import torvilin.net.opicscripter.R
import torvilin.net.opicscripter.db.RoomDB
import torvilin.net.opicscripter.db.entity.ProblemDto
import torvilin.net.opicscripter.db.entity.ScriptDto
import torvilin.net.opicscripter.util.IntentExtrasEnum

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 스크립트 추가, 수정하기 위한 액티비티
 * 처음 해당 액티비티에 진입하였을 때, RoomDB에서 해당 pId와 id를 바탕으로, 해당 게시글의 카테고리와 문제,
 * 그리고 작성해둔 스크립트를 표시해준다.
 * 카테고리가 "Q"인 경우에만 수정버튼이 보인다.
 * "삭제" 버튼을 누르면 입력된 스크립트가 비워지고, 비어 있는 상태에서 "확인" 버튼을 누르면 스크립트가 삭제된다.
 * 그 외에 "확인" 버튼을 누르면,
 * id가 음수일 경우 새로운 스크립트 생성,
 * id가 0이상일 경우 스크립트 덮어쓰기를 진행한다.
 * 생성/수정/덮어쓰기가 완료될 경우, 이전 액티비티로 돌아가게 된다.
 */
private const val UPDATE_SCRIPT = "수정"

/**
 * Confirm button label when scriptId is negative; UPDATE_SCRIPT is used when it is zero or more.
 */
private const val ADD_SCRIPT = "추가"

class AddScriptActivity : BaseActivity() {
	/**
	 * Holds the activity so the click lambdas can build Intents from it.
	 */
	lateinit var mContext: Context

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_add_script)
		mContext = this

		// Both ids are null when the intent has no extras; the confirm button then does nothing.
		val pId = intent.extras?.getLong(IntentExtrasEnum.pId.name)
		val scriptId = intent.extras?.getLong(IntentExtrasEnum.scriptId.name)

		if (pId != null) {
			launch(Dispatchers.IO) {
				// With no matching row, an empty ProblemDto's defaults are shown instead.
				val problemDto = RoomDB.invoke().ProblemDao().getProblemFromId(pId) ?: ProblemDto()
				launch {
					findViewById<TextView>(R.id.tvCategory).text = problemDto.category
					findViewById<TextView>(R.id.problemText).text = problemDto.sentence
					// Hidden first, so it stays hidden unless the category is exactly "Q".
					findViewById<ImageButton>(R.id.btnEdit).visibility = View.GONE
					if (problemDto.category == "Q") {
						findViewById<ImageButton>(R.id.btnEdit).visibility = View.VISIBLE
					}
				}
				findViewById<ImageButton>(R.id.btnEdit).setOnClickListener {
					val intent = Intent(mContext, AddProblemActivity::class.java)
					intent.putExtra(IntentExtrasEnum.pId.name, pId)
					startActivity(intent)
					// Finishing here means going back from AddProblemActivity skips this screen.
					finish()
				}
			}
		}

		// Asks the keyboard to start in English input mode.
		findViewById<EditText>(R.id.editScript).privateImeOptions = "defaultInputmode=english;"

		if (scriptId != null) {
			// For example, scriptId 5 loads its stored sentence and shows UPDATE_SCRIPT, while -1
			// shows ADD_SCRIPT and hides the delete button.
			if (scriptId >= 0) {
				launch(Dispatchers.IO) {
					val scriptDto = RoomDB.invoke().ScriptDao().getScript(scriptId)
					launch {
						findViewById<EditText>(R.id.editScript).setText(scriptDto?.sentence)
						findViewById<Button>(R.id.editDelete).setOnClickListener {
							// Only clears the field; the row is removed when confirm is pressed
							// with it empty.
							findViewById<EditText>(R.id.editScript).setText("")
						}
						findViewById<Button>(R.id.editOk).text = UPDATE_SCRIPT
					}
				}
			} else {
				findViewById<Button>(R.id.editOk).text = ADD_SCRIPT
				findViewById<Button>(R.id.editDelete).visibility = View.GONE
			}
		}

		findViewById<Button>(R.id.editOk).setOnClickListener {
			if (pId != null && scriptId != null) {
				launch(Dispatchers.IO) {
					// With empty text and scriptId 3, row 3 is deleted; with -1, nothing is
					// stored. Both cases finish.
					if (findViewById<EditText>(R.id.editScript).text.isEmpty()) {
						if (scriptId >= 0) {
							RoomDB.invoke().ScriptDao().deleteScript(scriptId)
						}
						finish()
					} else if (scriptId < 0) {
						RoomDB.invoke().ScriptDao().insertScript(
								ScriptDto(
										pId,
										findViewById<EditText>(R.id.editScript).text.toString(),
										null
								)
						)
						finish()
					} else {
						val dao = RoomDB.invoke().ScriptDao()
						// Re-reads the row and changes only its sentence, so its other fields are
						// kept; if the row is gone, nothing is written.
						dao.getScript(scriptId)?.let { scriptDto ->
							scriptDto.sentence = findViewById<EditText>(R.id.editScript)
									.text.toString()
							dao.updateScript(scriptDto)
						}
						finish()
					}
				}
			}
		}
		// Opens the keyboard on the script field as soon as the screen is created.
		showKeyboard(findViewById<EditText>(R.id.editScript))
	}

	override fun onResume() {
		super.onResume()
		try {
			// The ?. call skips an ad view missing from the layout; exceptions are printed so the
			// lifecycle call still completes.
			findViewById<BannerAdView>(R.id.adView_adam)?.resume()
			findViewById<AdView>(R.id.mAdView)?.resume()
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	override fun onPause() {
		super.onPause()
		try {
			findViewById<BannerAdView>(R.id.adView_adam)?.pause()
			findViewById<AdView>(R.id.mAdView)?.pause()
			// Also closes the keyboard when the screen leaves the foreground.
			hideKeyboard()
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		try {
			findViewById<BannerAdView>(R.id.adView_adam)?.destroy()
			findViewById<AdView>(R.id.mAdView)?.destroy()
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
}
