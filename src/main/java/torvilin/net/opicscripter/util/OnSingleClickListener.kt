/*
 * Click listener that passes a click to onSingleClick only when more than MIN_CLICK_INTERVAL
 * milliseconds of uptime have gone by since the previous click.
 */
package torvilin.net.opicscripter.util

import android.os.SystemClock
import android.view.View

class OnSingleClickListener(private val MIN_CLICK_INTERVAL : Int = 300, private val onSingleClick: (View) -> Unit) : View.OnClickListener {
    private var mLastClickTime: Long = 0

    override fun onClick(v: View) {
        val currentClickTime = SystemClock.uptimeMillis()
        val elapsedTime = currentClickTime - mLastClickTime
        // The time is recorded even for dropped clicks, so taps at 1000, 1200 and 1400 ms let only
        // the first through, because each gap is 200 ms.
        mLastClickTime = currentClickTime

        // 중복클릭 아닌 경우
        if (elapsedTime > MIN_CLICK_INTERVAL) {
            onSingleClick(v)
        }
    }
}
