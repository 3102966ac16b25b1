/*
 * Exposes the test screen's widgets as View extension properties. Each getter repeats findViewById
 * on its receiver at every access, so reading one inside a loop searches the view tree each time.
 */
package kotlinx.android.synthetic.main.fragment_test.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import torvilin.net.opicscripter.R

// Views of fragment_test, read as properties of the inflated view.
val View.startTxt: TextView get() = findViewById(R.id.startTxt)
val View.start: Button get() = findViewById(R.id.start)
val View.categoryTxt: TextView get() = findViewById(R.id.categoryTxt)
val View.problemTxt: TextView get() = findViewById(R.id.problemTxt)
val View.timer: TextView get() = findViewById(R.id.timer)
val View.prevProblem: Button get() = findViewById(R.id.prevProblem)
val View.nextProblem: Button get() = findViewById(R.id.nextProblem)
