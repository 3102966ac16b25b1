/*
 * Shows problems in a RecyclerView with an optional header row before them and an optional footer
 * row after, shifting adapter positions by the header to index allSections. A problem row gets its
 * sentence and, when the database holds a script for that problem, the script text, fetched in a
 * background coroutine and applied on the main thread. View types are matched against
 * ProblemListAdapter.viewType rather than the nested viewType object.
 */
package torvilin.net.opicscripter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import torvilin.net.opicscripter.R
import torvilin.net.opicscripter.db.RoomDB
import torvilin.net.opicscripter.db.entity.ProblemDto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BaseListAdapter(val context: Context?, val recyclerSelectedListener: OnRecyclerSelectedListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds only problems; header and footer rows are counted in getItemCount but never stored
     * here.
     */
    val allSections = ArrayList<ProblemDto>()
    /**
     * Changing either flag does not notify the adapter by itself.
     */
    var hasFooterView = false
    var hasHeaderView = false

    interface OnRecyclerSelectedListener {
        fun onSelectedItem(type: Int, selectedItem: Any?)
        fun onSelectedAddScript(problem: ProblemDto)
    }

    object viewType {
        val VIEW_TYPE_HEADER = 0
        val VIEW_TYPE_PROBLEM = 1
        val VIEW_TYPE_FOOTER = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val v: View
        // Any type but the header, the footer included, gets the problem-row layout.
        if (viewType == ProblemListAdapter.viewType.VIEW_TYPE_HEADER) {
            v = LayoutInflater.from(parent.context).inflate(R.layout.view_header, parent, false)
            holder = HeaderViewHolder(v)
        } else {
            v = LayoutInflater.from(parent.context).inflate(R.layout.items_problem, parent, false)
            holder = ItemViewHolder(v)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = holder.itemViewType
        when (itemViewType) {
            ProblemListAdapter.viewType.VIEW_TYPE_HEADER -> {
            }
            ProblemListAdapter.viewType.VIEW_TYPE_PROBLEM -> {
                // With a header row, position 1 maps to allSections[0]. The list is read here, on
                // the main thread, and the holder is marked with the problem it now shows.
                val problem: ProblemDto = getProblem(position)
                holder.itemView.tag = problem
                // load the script from the database, then update the views on the main thread
                GlobalScope.launch {
                    // GlobalScope runs this on Dispatchers.Default, so the query stays off the
                    // main thread.
                    val script = RoomDB.invoke().ScriptDao().getProblemScript(problem.id)
                    launch(Dispatchers.Main) {
                        // A holder rebound meanwhile keeps its newer row.
                        if (holder.itemView.tag !== problem) return@launch
                        // The views are filled only once the query returns, so until then a
                        // recycled row still shows its previous texts.
                        holder.itemView.findViewById<TextView>(R.id.problem).text = problem.sentence
                        if (script != null) {
                            holder.itemView.findViewById<TextView>(R.id.tvScript).text = script.sentence
                            holder.itemView.findViewById<TextView>(R.id.tvScript).visibility = View.VISIBLE
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.tvScript).visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    fun removeTopItemBack() {
        // Moves the first problem to the end as a new object copying six fields, so [A, B, C]
        // becomes [B, C, A-copy]; the list must be non-empty, since allSections[0] is read first.
        val problem = ProblemDto()
        problem.id = allSections[0].id
        problem.sentence = allSections[0].sentence
        problem.translation = allSections[0].translation
        problem.category = allSections[0].category
        problem.career = allSections[0].career
        problem.randomNumber = allSections[0].randomNumber
        allSections.removeAt(0)
        val index = allSections.size
        allSections.add(index, problem)
        notifyDataSetChanged()
    }

    fun getProblem(position: Int): ProblemDto {
        // With a header, position 3 reads allSections[2]; without one, it reads allSections[3].
        return allSections[position - if (hasHeaderView) 1 else 0]
    }

    override fun getItemViewType(position: Int): Int {
        // Example with both extra rows and three problems: itemCount is 5, position 0 is the
        // header, position 4 the footer and positions 1 to 3 problem rows.
        return if (position == 0 && hasHeaderView) ProblemListAdapter.viewType.VIEW_TYPE_HEADER else if (position == itemCount - 1 && hasFooterView) ProblemListAdapter.viewType.VIEW_TYPE_FOOTER else ProblemListAdapter.viewType.VIEW_TYPE_PROBLEM
    }

    override fun getItemCount(): Int {
        var itemCount = if (hasHeaderView) 1 else 0
        if (hasFooterView) {
            itemCount++
        }
        return allSections.size + itemCount
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun changeFavorite(problem: ProblemDto) {
        /**
         * Toggles by id, not by identity: if any entry shares the id, every such entry is removed,
         * else the given object is appended at the end.
         */
        if (allSections.any { it.id == problem.id }) {
            allSections.removeIf { it.id == problem.id }
            notifyDataSetChanged()
        } else {
            allSections.add(problem)
            notifyDataSetChanged()
        }
    }

    fun deleteFavorite(problem: ProblemDto) {
        // Removes each entry with a matching id; with no match the list is unchanged but all rows
        // are still redrawn.
        allSections.removeIf { it.id == problem.id }
        notifyDataSetChanged()
    }

    fun clearItem() {
        allSections.clear()
    }

    fun insertItem(problemList: List<ProblemDto>) {
        allSections.clear()
        allSections.addAll(problemList)
        notifyDataSetChanged()
    }
}
