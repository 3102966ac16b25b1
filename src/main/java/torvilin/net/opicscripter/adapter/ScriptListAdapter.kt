/*
 * Shows a list of ProblemDto rows in a RecyclerView, with an optional header row at the top and an
 * optional footer row at the bottom. allSections is the one backing list: getItemCount,
 * getItemViewType and getProblem turn adapter positions into indexes into it, and the mutating
 * methods change it and then call notifyDataSetChanged. Binding a problem row tags the holder with
 * its DTO, queries Room for that problem's script off the main thread, and fills the row on the
 * main thread. Before filling, the tag is compared with the DTO, so a result for a recycled holder
 * is dropped.
 */
package torvilin.net.opicscripter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import torvilin.net.opicscripter.R
import torvilin.net.opicscripter.db.RoomDB
import torvilin.net.opicscripter.db.entity.ProblemDto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ScriptListAdapter(val context: Context?, val recyclerSelectedListener: OnRecyclerSelectedListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for the problem rows; when a header is shown, each item sits one adapter
     * position after its index.
     */
    val allSections = ArrayList<ProblemDto>()
    var hasHeaderView: Boolean = false
    var hasFooterView: Boolean = false
    /**
     * Only row 0 can be the header, and only when hasHeaderView is set. The last row is the footer
     * when hasFooterView is set, and binds nothing. Every other row binds as a problem.
     */
    override fun getItemViewType(position: Int) = if (position == 0 && hasHeaderView) viewType.VIEW_TYPE_HEADER else if (position == itemCount - 1 && hasFooterView) viewType.VIEW_TYPE_FOOTER else viewType.VIEW_TYPE_PROBLEM

    /**
     * Adds one row for each extra row that is enabled, e.g. 3 problems with header and footer give
     * 5 rows: 0 header, 1 to 3 problems, 4 footer.
     */
    override fun getItemCount() = if (hasHeaderView && hasFooterView) {
        allSections.size + 2
    } else if (hasHeaderView) {
        allSections.size + 1
    } else if (hasFooterView) {
        allSections.size + 1
    } else {
        allSections.size
    }

    /**
     * Only the header type gets view_header; every other type, footer included, inflates the
     * problem layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {

        var vh: RecyclerView.ViewHolder
        if (type == viewType.VIEW_TYPE_HEADER) {
            val headerView = LayoutInflater.from(parent.context).inflate(R.layout.view_header, parent, false)
            vh = HeaderViewHolder(headerView)
        } else {
            val sectionView = LayoutInflater.from(parent.context).inflate(R.layout.items_problem_favorite, parent, false)
            vh = ItemViewHolder(sectionView)
        }
        return vh
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when(holder.itemViewType) {
            // Header rows bind nothing.
            viewType.VIEW_TYPE_HEADER ->
            {

            }

                viewType.VIEW_TYPE_PROBLEM -> {
                    val sectionData = getProblem(position)
                    // Set before the coroutine starts, so the identity check on the main thread
                    // can tell whether this holder has since been bound to another DTO.
                    holder.itemView.tag = sectionData

                    // GlobalScope.launch uses its default dispatcher, so the Room query runs off
                    // the main thread.
                    GlobalScope.launch {
                        // DB에 해당 문제에 대한 예상질문이 있는지 쿼리
                        val scriptSearchResult = RoomDB.invoke() .ScriptDao().getProblemScript(sectionData.id)

                        // 화면 변경을 위해 UIThread에서 실행
                        launch(Dispatchers.Main) {
                            // A holder rebound meanwhile keeps its newer row.
                            if (holder.itemView.tag !== sectionData) return@launch
                            val tvCategory = holder.itemView.findViewById<TextView>(R.id.tvCategory)
                            tvCategory.text = sectionData.category
                            val problem = holder.itemView.findViewById<TextView>(R.id.problem)
                            problem.text = sectionData.sentence
                            // 예상 질문이 있으면 UI 조작
                            if (scriptSearchResult != null) {
                                val tvScript = holder.itemView.findViewById<TextView>(R.id.tvScript)
                                tvScript.text = scriptSearchResult.sentence
                                tvScript.visibility = View.VISIBLE
                                // A row with a script hides the plus button; a row without one
                                // shows it instead.
                                val imageView = holder.itemView.findViewById<Button>(R.id.plus)
                                imageView.visibility = View.GONE

                                // 예상 질문 있을 시 클릭 시 예상질문 OPEN/HIDE
                                holder.itemView.setOnClickListener {
                                    // The listener reads the current visibility and flips it, so
                                    // the first tap after binding hides the script that binding
                                    // made visible.
                                    val tvScript: TextView = holder.itemView.findViewById(R.id.tvScript)

                                    if (tvScript.visibility == View.VISIBLE) {
                                        holder.itemView.findViewById<TextView>(R.id.tvScript).visibility = View.GONE
                                    } else {
                                        holder.itemView.findViewById<TextView>(R.id.tvScript).visibility = View.VISIBLE
                                    }
                                }

                            } else {
                                val tvScript = holder.itemView.findViewById<TextView>(R.id.tvScript)
                                tvScript.visibility = View.GONE
                                val imageView = holder.itemView.findViewById<Button>(R.id.plus)
                                imageView.visibility = View.VISIBLE
                                // Clears any toggle listener left from an earlier binding of this
                                // recycled holder that had a script.
                                holder.itemView.setOnClickListener(null)
                            }
                        }
                    }
                }
            }
        }

    //  Moves the top item to the end of the list.
    fun removeTopItemBack() {
        // Copies the first item's fields into a new DTO, then removes the head and appends the
        // copy, e.g. [A, B, C] becomes [B, C, copy of A]. An empty list throws at allSections[0].
        val dto = ProblemDto()
        dto.id = allSections[0].id
        dto.problemId = allSections[0].problemId
        dto.sentence = allSections[0].sentence
        dto.translation = allSections[0].translation
        dto.category= allSections[0].category
        dto.career = allSections[0].career
        dto.randomNumber = allSections[0].randomNumber
        allSections.removeAt(0)
        allSections.add(dto)
        notifyDataSetChanged()
    }

    //  The section by position.
    fun getProblem(position: Int) : ProblemDto {
        // Subtracts the header row, e.g. with a header, position 1 maps to index 0; without one,
        // positions map directly.
        val count = if (hasHeaderView) 1 else 0
        return allSections.get(position - count)
    }

    //  Toggles the section in the list.
    fun changeFavorite(problem: ProblemDto) {

        // Matches by id, not by object; removeIf drops every entry with that id, and a new problem
        // is appended at the end.
        if (allSections.any { it.id == problem.id }) {
            allSections.removeIf { it.id == problem.id }
            notifyDataSetChanged()
        } else{
            allSections.add(problem)
            notifyDataSetChanged()
        }
    }

    //  Delete favorite problem item.
    fun deleteFavorite(problem: ProblemDto) {
        // If no entry has the id, the list is unchanged but the adapter is still notified.
        allSections.removeIf { it.id == problem.id }
        notifyDataSetChanged()
    }

    //  Clear all sections.
    fun clearItem() {
        // Empties the list without notifying the adapter.
        allSections.clear()
    }

    //  insert sections.
    fun insertItem(problemList: List<ProblemDto>) {
        // Replaces the contents with the given items in their order and refreshes all rows.
        allSections.clear()
        allSections.addAll(problemList)
        notifyDataSetChanged()
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    //  ClickListener for question.
    interface OnRecyclerSelectedListener {
        fun onSelectedAddScript(problem: ProblemDto)
        fun onSelectedItem(position: Int, item: Any)
    }

    /**
     * These values are what getItemViewType returns and what onCreateViewHolder and
     * onBindViewHolder compare against.
     */
    object viewType {
        val VIEW_TYPE_HEADER = 0
        val VIEW_TYPE_PROBLEM = 1
        val VIEW_TYPE_FOOTER = 2
    }
}
