/*
 * Lists problems in a RecyclerView, where each row shows a problem, its category and, when one
 * exists, its saved script. Rows come from allSections, which insertItem replaces, changeFavorite
 * toggles and deleteFavorite removes from by id. The header and footer flags shift positions:
 * getItemCount adds one row for each flag, and getProblem subtracts one when a header is present.
 * Binding looks up the script through RoomDB, then sends a tap either to AddScriptActivity or to
 * the listener.
 */
package torvilin.net.opicscripter.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import torvilin.net.opicscripter.R
import torvilin.net.opicscripter.activity.AddScriptActivity
import torvilin.net.opicscripter.db.RoomDB
import torvilin.net.opicscripter.db.entity.ProblemDto
import torvilin.net.opicscripter.util.IntentExtrasEnum

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ProblemListAdapter(val context: Context? ,val recyclerSelectedListener: OnRecyclerSelectedListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the problem data; with hasHeaderView set, index 0 shows at adapter position 1.
     */
    val allSections = ArrayList<ProblemDto>()
    /**
     * Read on every count, type and lookup call, so toggling either flag shifts which row is
     * which.
     */
    var hasHeaderView = false
    var hasFooterView = false

    object viewType {
        val VIEW_TYPE_HEADER = 0
        val VIEW_TYPE_PROBLEM = 1
        val VIEW_TYPE_FOOTER = 2
    }

    /**
     * Any type other than header, footer included, inflates the problem row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return if (i == viewType.VIEW_TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_header, parent, false) //view_header라는 레이아웃과 연결
            HeaderViewHolder(view)
        } else { // Item based View
            val view = LayoutInflater.from(parent.context).inflate(R.layout.items_problem, parent, false)
            ItemViewHolder(view)
        }
    }

    @SuppressLint("SetTextI18n", "RecyclerView")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer rows match no branch and are left unbound.
        when (holder.itemViewType) {
            viewType.VIEW_TYPE_HEADER -> {}
            viewType.VIEW_TYPE_PROBLEM -> {
                val problem = getProblem(position)
                // Marks the problem this holder was last bound to. A recycled holder that is
                // rebound before the lookup ends carries a newer tag, so the stale result is
                // dropped.
                holder.itemView.tag = problem
                // The script lookup runs off the main thread; the row's views are written only
                // after it returns, only on the main thread, and only if the holder still shows
                // this problem.
                GlobalScope.launch{
                    // A null result means the problem has no script yet.
                    val script = RoomDB.invoke().ScriptDao().getProblemScript(problem.id)
                    launch(Dispatchers.Main) {
                        if (holder.itemView.tag !== problem) return@launch
                        holder.itemView.findViewById<TextView>(R.id.problem).text = problem.sentence
                        holder.itemView.findViewById<TextView>(R.id.tvCategory).text = problem.category
                        // With a script, a tap opens AddScriptActivity carrying the problem id and
                        // script id under IntentExtrasEnum names.
                        if (script != null) {
                            holder.itemView.findViewById<TextView>(R.id.tvScript).text = script.sentence
                            holder.itemView.findViewById<TextView>(R.id.tvScript).visibility = View.VISIBLE
                            holder.itemView.setOnClickListener {
                                val intent = Intent(context, AddScriptActivity::class.java)
                                intent.putExtra(IntentExtrasEnum.pId.name, problem.id)
                                intent.putExtra(IntentExtrasEnum.scriptId.name, script.id)
                                holder.itemView.context.startActivity(intent)
                            }
                        }
                        else {
                            // Both hiding tvScript and replacing the click listener are needed,
                            // because the holder may be recycled from a row that had a script.
                            holder.itemView.findViewById<TextView>(R.id.tvScript).visibility = View.GONE
                            holder.itemView.setOnClickListener{
                                recyclerSelectedListener.onSelectedAddScript(problem)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With a header, position 3 reads allSections[2]. Position 0 would read index -1, so call this
     * only for problem rows.
     */
    fun getProblem(position: Int): ProblemDto {
        val index = if (hasHeaderView) 1 else 0
        return allSections[position - index]
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 can be a header, and only when hasHeaderView is set. The footer is the
        // last row when hasFooterView is set.
        return if (position == 0 && hasHeaderView) viewType.VIEW_TYPE_HEADER else if (position == itemCount - 1 && hasFooterView) viewType.VIEW_TYPE_FOOTER else viewType.VIEW_TYPE_PROBLEM
    }

    /**
     * Four problems with a header and a footer give 6 rows, and the footer sits at position 5.
     */
    override fun getItemCount(): Int {
        var itemCount = allSections.size
        if (hasHeaderView) itemCount++
        if (hasFooterView) itemCount++
        return itemCount
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
    /**
     * onSelectedAddScript fires when a row with no script is tapped.
     */
    interface OnRecyclerSelectedListener{
        fun onSelectedItem(position: Int, item: Any?)
        fun onSelectedAddScript(problem: ProblemDto)
    }
    /**
     * Toggles by id, not by object identity: a present problem is removed, and an absent one is
     * appended at the end.
     */
    fun changeFavorite(problem: ProblemDto){
        if(allSections.any{it.id == problem.id}){
            allSections.removeIf{it.id == problem.id}
            notifyDataSetChanged()
        }
        else{
            allSections.add(problem)
            notifyDataSetChanged()
        }
    }
    /**
     * An id that is not present leaves the list unchanged but still triggers a full rebind.
     */
    fun deleteFavorite(problem: ProblemDto){
        allSections.removeIf{it.id == problem.id}
        notifyDataSetChanged()
    }

    fun clearItem(){
        // Does not notify the adapter, so the view keeps its old rows until a later notify call,
        // such as the one in insertItem.
        allSections.clear()
    }
    fun insertItem(problemList: List<ProblemDto>){
        // Copies the passed list's elements, so later additions to that list don't reach the
        // adapter.
        allSections.clear()
        allSections.addAll(problemList)
        notifyDataSetChanged()
    }

}
