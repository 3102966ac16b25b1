// Stand-in for the card-stack swipe library, written from this app's use of it.
package com.burhanrashid52.cards.swipeLayout

interface OnItemSwiped {
    fun onItemSwipedLeft()
    fun onItemSwipedRight()
    fun onItemSwipedUp()
    fun onItemSwipedDown()

    /** Called after the directional callback of every swipe. */
    fun onItemSwiped()
}
