/*
 * Caps the measured height by rewriting the height measure spec before LinearLayout measures its
 * children.
 */
package torvilin.net.opicscripter.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A LinearLayout that never grows past the height given to setMaxHeight; 0 means no limit.
 */
class MaxHeightLinearLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var maxHeight = 0

    fun setMaxHeight(height: Int) {
        maxHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        if (maxHeight > 0) {
            val size = View.MeasureSpec.getSize(heightMeasureSpec)
            // An UNSPECIFIED parent offers no size, so the cap alone applies; otherwise the
            // smaller one wins. For example, parent 800 and cap 500 give 500, and parent 300 gives
            // 300.
            val limit = if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) maxHeight else minOf(size, maxHeight)
            // With AT_MOST the layout can still end up shorter than the limit, even when the
            // parent asked for EXACTLY.
            heightSpec = View.MeasureSpec.makeMeasureSpec(limit, View.MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
