// Stand-in for the card-stack swipe library, written from this app's use of it: the first few
// cards lie on one another, centred, each lower card a little further down, and adapter position 0
// is drawn last, on top.
package com.burhanrashid52.cards.swipeLayout

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class StackLayoutManager(private val visibleCards: Int = 3, private val offsetPx: Int = 24) : RecyclerView.LayoutManager() {

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        for (position in minOf(itemCount, visibleCards) - 1 downTo 0) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val params = view.layoutParams as RecyclerView.LayoutParams
            val width = getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin
            val height = getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin
            val left = (this.width - width) / 2
            val top = paddingTop + position * offsetPx
            layoutDecoratedWithMargins(view, left, top, left + width, top + height)
        }
    }
}
