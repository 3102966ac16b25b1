/*
 * Shows a run of problems from the Room database, one step at a time, where step n is fetched by
 * the key "Q" plus n. Start loads step 1 on a background coroutine, then hands off to the main
 * dispatcher to fill the views. Next loads any step not seen yet the same way and caches it at
 * index step-1 in mProblemList, so later moves through loaded steps read the cache. mSteps is the
 * 1-based step on screen and only changes on the main thread.
 */
package torvilin.net.opicscripter.activity.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import torvilin.net.opicscripter.R
import torvilin.net.opicscripter.db.RoomDB
import torvilin.net.opicscripter.db.entity.ProblemDto

import kotlinx.android.synthetic.main.fragment_test.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TestPageFragment: BaseFragment() {

    /**
     * Most recently loaded problem, set by the start load and by each next load.
     */
    lateinit var mProblem: ProblemDto
    /**
     * 1-based step on screen, 0 until the start load lands.
     */
    var mSteps = 0
    /**
     * Cache of loaded problems where index i holds step i+1.
     */
    var mProblemList : ArrayList<ProblemDto> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v: View = inflater.inflate(R.layout.fragment_test, container, false)

        setGlobalFont(v)

        val start: Button = v.findViewById(R.id.start)

        // Texts stay empty and the timer hidden until start loads step 1.
        v.categoryTxt.text = ""
        v.problemTxt.text = ""
        v.timer.visibility = View.GONE

        start.setOnClickListener {

            GlobalScope.launch {

                // Starting always shows step 1; mSteps is set to 1 below.
                mProblem = RoomDB.invoke().ProblemDao().getProblemSteps("Q1") ?: ProblemDto()

                // Views may only be touched on the main thread, so the result is handed over here.
                launch(Dispatchers.Main) {
                    if (mProblem != null) {
                        v.startTxt.visibility = View.GONE
                        v.start.visibility = View.GONE
                        v.timer.visibility = View.VISIBLE
                        mProblemList.clear()
                        mSteps = 1
                        mProblemList.add(mProblem)
                        v.problemTxt.text = mProblem.sentence
                        v.categoryTxt.text = mProblem.category
                    }
                }
            }
        }

        v.prevProblem.visibility = View.GONE

        v.prevProblem.setOnClickListener {

            // From step 3, mSteps becomes 2 and index 1 is shown.
            mSteps--
            // A step still loading shows blank until its load lands.
            v.problemTxt.text = mProblemList.getOrNull(mSteps - 1)?.sentence
            v.categoryTxt.text = mProblemList.getOrNull(mSteps - 1)?.category

            if(mSteps == 1) {
                v.prevProblem.visibility = View.GONE
            }
        }

        v.nextProblem.setOnClickListener {

            mSteps++

            // Load the problem from the database only if this step hasn't been loaded yet
            if(mProblemList.size < mSteps) {
                // Each load keeps its own step, so quick taps load every step, each at its own index
                val step = mSteps
                GlobalScope.launch {

                    val problem = RoomDB.invoke().ProblemDao().getProblemSteps("Q" + step) ?: ProblemDto()

                    launch(Dispatchers.Main) {
                        // Pads with empty problems so slot step-1 exists even when a later step
                        // lands first: with size 1, step 3 adds two blanks and fills index 2, then
                        // step 2 fills index 1.
                        while (mProblemList.size < step) mProblemList.add(ProblemDto())
                        mProblemList[step - 1] = problem
                        mProblem = problem
                        // Only the step still shown gets the text.
                        if (step == mSteps) {
                            v.problemTxt.text = mProblem.sentence
                            v.categoryTxt.text = mProblem.category
                        }
                    }
                }
            } else {
                // Step already cached, so no load is needed.
                v.problemTxt.text = mProblemList[mSteps - 1].sentence
                v.categoryTxt.text = mProblemList[mSteps - 1].category
            }

            // Step 15 is the last, so next is hidden there.
            if(mSteps == 15) {
                v.nextProblem.visibility = View.GONE
            }

            if(mSteps > 1) {
                v.prevProblem.visibility = View.VISIBLE
            }
        }

        return v
    }
}
