// Stand-in for the card-stack swipe library, written from this app's use of it: only the top card
// (adapter position 0) can be swiped, in the directions getAllowedSwipeDirectionsMovementFlags
// gives; a swipe calls the directional callback, then onItemSwiped.
package com.burhanrashid52.cards.swipeLayout

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

open class StackTouchHelperCallback(private val onItemSwiped: OnItemSwiped) : ItemTouchHelper.Callback() {

    open fun getAllowedSwipeDirectionsMovementFlags(viewHolder: RecyclerView.ViewHolder): Int =
        ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val swipeFlags = if (viewHolder.bindingAdapterPosition == 0) getAllowedSwipeDirectionsMovementFlags(viewHolder) else 0
        return makeMovementFlags(0, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        when (direction) {
            ItemTouchHelper.LEFT -> onItemSwiped.onItemSwipedLeft()
            ItemTouchHelper.RIGHT -> onItemSwiped.onItemSwipedRight()
            ItemTouchHelper.UP -> onItemSwiped.onItemSwipedUp()
            ItemTouchHelper.DOWN -> onItemSwiped.onItemSwipedDown()
        }
        onItemSwiped.onItemSwiped()
    }
}
