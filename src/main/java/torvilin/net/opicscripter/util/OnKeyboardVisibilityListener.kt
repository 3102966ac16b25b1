/*
 * Single-method callback that receives the new keyboard visibility as a Boolean.
 */
package torvilin.net.opicscripter.util

interface OnKeyboardVisibilityListener {
    fun onKeyboardVisibilityChanged(visible: Boolean)
}
