/*
 * Shows problems as a swipeable card stack and toggles their favorite status when a card is
 * selected. refresh reads every problem on the IO dispatcher, keeps those for which
 * ScriptDao().isExist returns "1", and then refills the adapter on the main thread. onResume calls
 * refresh each time the fragment returns to the foreground. onSelectedItem checks FavoriteDao for
 * the tapped problem: it deletes the favorite and drops the card when one exists, and inserts a
 * FavoriteDto otherwise.
 */
package torvilin.net.opicscripter.activity.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.burhanrashid52.cards.swipeLayout.OnItemSwiped
import com.burhanrashid52.cards.swipeLayout.StackLayoutManager
import com.burhanrashid52.cards.swipeLayout.StackTouchHelperCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import torvilin.net.opicscripter.R
import torvilin.net.opicscripter.adapter.ScriptListAdapter
import torvilin.net.opicscripter.db.RoomDB
import torvilin.net.opicscripter.db.entity.FavoriteDto
import torvilin.net.opicscripter.db.entity.ProblemDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FavoriteListFragment  :BaseFragment(), ScriptListAdapter.OnRecyclerSelectedListener {

    /**
     * Assigned in onCreateView, so refresh and onSelectedItem depend on the view having been
     * created first; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mFavoriteListAdapter : ScriptListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var mainView = inflater.inflate(R.layout.fragment_script, container, false)
        setGlobalFont(mainView)

        // Passing this fragment as the listener routes the adapter's selections to onSelectedItem
        // and onSelectedAddScript.
        mFavoriteListAdapter = ScriptListAdapter(context, this)

        val callback = object: StackTouchHelperCallback(
            object : OnItemSwiped {
                override fun onItemSwipedRight() {
                    Log.e("SWIPE", "RIGHT")
                }

                override fun onItemSwipedUp() {
                    Log.e("SWIPE", "UP")
                }

                override fun onItemSwipedLeft() {
                    Log.e("SWIPE", "LEFT")
                }

                override fun onItemSwipedDown() {
                    Log.e("SWIPE", "DOWN")
                }

                // The four direction callbacks above only log, so this call is the only one that
                // changes the adapter, whatever the swipe direction.
                override fun onItemSwiped() {
                    mFavoriteListAdapter.removeTopItemBack()
                }
            }) {
            override fun getAllowedSwipeDirectionsMovementFlags(viewHolder: RecyclerView.ViewHolder): Int {
                // swiping allowed in all four directions
                return ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            }
        }

        // Pull-to-refresh is turned off, so the list reloads only through refresh.
        mainView.findViewById<SwipeRefreshLayout>(R.id.scriptListRefresh).isEnabled = false
        mainView.findViewById<RecyclerView>(R.id.scriptList).isNestedScrollingEnabled = false

        // Attaching the helper lets the callback receive drag and swipe gestures on the list.
        ItemTouchHelper(callback).attachToRecyclerView(mainView.findViewById<RecyclerView>(R.id.scriptList))

        mainView.findViewById<RecyclerView>(R.id.scriptList).itemAnimator = DefaultItemAnimator()
        mainView.findViewById<RecyclerView>(R.id.scriptList).layoutManager = StackLayoutManager()
        mainView.findViewById<RecyclerView>(R.id.scriptList).adapter = mFavoriteListAdapter

        mainView.findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE

        return mainView
    }

    fun refresh(complete: () -> Unit){
        // Each call creates a new scope that is not tied to the fragment's lifecycle. For example,
        // with three problems of which two return "1", list ends up holding those two in DAO
        // order.
        CoroutineScope(Dispatchers.IO).launch {
            val list = mutableListOf<ProblemDto>()
            val problemList = RoomDB.invoke().ProblemDao().getAllProblem()
            for (problem in problemList){
                // The result is compared with the string "1", so any other value, including null,
                // leaves the problem out.
                if(RoomDB.invoke().ScriptDao().isExist(problem.id) == "1"){
                    list.add(problem)
                }
            }
            // The adapter is cleared and refilled and the completion callback runs only after
            // every problem has been checked, and all of it happens on the main thread.
            launch(Dispatchers.Main) {
                mFavoriteListAdapter.clearItem()
                mFavoriteListAdapter.insertItem(list)
                complete()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // An empty lambda is passed because nothing needs to run after a resume refresh.
        refresh(){}
    }

    override fun onSelectedAddScript(problem: ProblemDto) {
    }

    override fun onSelectedItem(position: Int, obj: Any) {
        // The DAO calls run on GlobalScope's default dispatcher, off the main thread.
        GlobalScope.launch {
            // If obj is not a ProblemDto, the cast throws inside the coroutine.
            val problem = obj as ProblemDto
            if(RoomDB.invoke().FavoriteDao().isContain(problem.id) == "1"){
                //delete
                RoomDB.invoke().FavoriteDao().deleteFavorite(problem.id)

                // Adapter data and notifications are changed only on the main thread.
                launch(Dispatchers.Main) {
                    mFavoriteListAdapter.allSections.removeIf { rep ->
                        rep.id == problem.id
                    }
                    mFavoriteListAdapter.notifyItemRemoved(position)
                }
            }
            else{   //add
                // This branch changes only the database and leaves the adapter's items as they
                // are.
                RoomDB.invoke().FavoriteDao().insertFavorite(FavoriteDto(problem.id))
            }
        }
    }
}
