/*
 * Shows the stored problems in a scrolling list and lets the user reshuffle them, add one, open
 * the script editor for one, or toggle its favorite. onCreateView builds the view once and wires
 * the adapter, a scroll listener that hides the add button while scrolling down, pull-to-refresh
 * and the button. Each reload goes through refresh, which empties the adapter and refills it from
 * the database off the main thread. onResume calls refresh, so the list is reloaded whenever the
 * user returns from the screens started here.
 */
package torvilin.net.opicscripter.activity.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import torvilin.net.opicscripter.R
import torvilin.net.opicscripter.activity.AddProblemActivity
import torvilin.net.opicscripter.activity.AddScriptActivity
import torvilin.net.opicscripter.adapter.ProblemListAdapter
import torvilin.net.opicscripter.db.RoomDB
import torvilin.net.opicscripter.db.entity.FavoriteDto
import torvilin.net.opicscripter.db.entity.ProblemDto
import torvilin.net.opicscripter.util.IntentExtrasEnum

import kotlinx.android.synthetic.main.fragment_script.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ScriptListFragment : BaseFragment(), ProblemListAdapter.OnRecyclerSelectedListener {

    private val TAG = this::class.java.simpleName
    /**
     * Assigned in onCreateView and used by refresh, so refresh relies on the view already
     * existing, as it does by the time onResume runs.
     */
    lateinit var mScriptListAdapter : ProblemListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_script, container, false).apply {
        // v is kept so the listeners can reach fab and a context.
        val v = this
        setGlobalFont(v)
        mScriptListAdapter = ProblemListAdapter(this@ScriptListFragment.context, this@ScriptListFragment)

        scriptList.layoutManager = LinearLayoutManager(this@ScriptListFragment.context)
        scriptList.adapter = mScriptListAdapter
        scriptList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A positive dy means the user is scrolling down. The visibility checks keep hide
                // and show from being called again while the button is already in that state.
                if (dy > 0 && fab.visibility == View.VISIBLE) fab.hide()
                else if (dy < 0 && fab.visibility != View.VISIBLE) fab.show()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

                // The top check comes first, so a list too short to scroll only logs "Top of list"
                // here.
                if (!scriptList.canScrollVertically(-1)) {
                    Log.i(TAG, "Top of list");
                } else if (!scriptList.canScrollVertically(1)) {
                    Log.i(TAG, "End of list");
                    // Reaching the bottom brings the button back even though scrolling down had
                    // hidden it.
                    v.fab.show()
                } else {
                    Log.i(TAG,"idle");
                }
            }
        })
        // Pull to refresh reshuffles the problems, then reloads the list on the main thread
        scriptListRefresh.setOnRefreshListener {
            GlobalScope.launch {
                val dao = RoomDB.invoke().ProblemDao()
                // The update finishes before the main-thread block starts, so refresh reads the
                // reshuffled rows.
                dao.randomNumUpdate()

                launch(Dispatchers.Main){
                    refresh()
                    // The spinner stops as soon as refresh starts its own background load, so the
                    // rows can appear slightly later.
                    scriptListRefresh.isRefreshing = false
                }
            }
        }

        fab.setOnClickListener {
            val intent = Intent(v.context, AddProblemActivity::class.java)
            v.context.startActivity(intent)
        }
    }

    fun refresh(){
        mScriptListAdapter.clearItem()

        GlobalScope.launch {
            val dao = RoomDB.invoke().ProblemDao()
            val problemList = dao.getAllProblem()
            launch(Dispatchers.Main){
                mScriptListAdapter.insertItem(problemList)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onSelectedAddScript(problem: ProblemDto) {
        val intent = Intent(context, AddScriptActivity::class.java)

        intent.putExtra(
            IntentExtrasEnum.pId.name,
            problem.id
        )
        // Both extras are keyed by the enum constant names, so AddScriptActivity must read them by
        // those same names.
        intent.putExtra(
            IntentExtrasEnum.scriptId.name,
            -1L
        )

        startActivity(intent)
    }

    override fun onSelectedItem(position: Int, obj: Any?) {

        // Toggles the favorite state of the selected problem
        GlobalScope.launch {
            val dto = obj as ProblemDto
            val dao = RoomDB.invoke().FavoriteDao()
            val isContain = dao.isContain(dto.id)
            // Any other result, including null, inserts a new favorite. The list is not reloaded
            // after the toggle.
            if(isContain == "1"){
                dao.deleteFavorite(dto.id)
            } else {
                dao.insertFavorite(FavoriteDto(dto.id))
            }
        }
    }
}
