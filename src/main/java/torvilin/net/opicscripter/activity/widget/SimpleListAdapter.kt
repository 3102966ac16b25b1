/*
 * Abstract RecyclerView adapter base that keeps its rows in a public list and inflates one simple
 * item layout for every position, whatever the view type. Callers swap or empty the whole list,
 * and each change redraws every row.
 */
package torvilin.net.opicscripter.activity.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import torvilin.net.opicscripter.R

abstract class SimpleListAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //data list shown by the adapter
    val mData: ArrayList<T> = arrayListOf()

    //create viewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false so RecyclerView adds the view itself, while parent still supplies
        // the layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_simple_list, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    }

    //get dataset size
    override fun getItemCount(): Int {
        return mData.size
    }

    //replace dataSet
    fun insertItem(mInsertData: List<T>) {
        // Clearing first makes this a replacement rather than an append.
        mData.clear()
        mData.addAll(mInsertData)
        notifyDataSetChanged()
    }

    //clear dataSet
    fun clearItem() {
        mData.clear()
        notifyDataSetChanged()
    }

    //item Listener
    interface OnItemListener {
        fun onItemSelect(order_id: Long)
        fun onStartDrag(holder: RecyclerView.ViewHolder)
        fun onSwap(fromPos: Int, toPos: Int)
    }

    //viewHolder class
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
