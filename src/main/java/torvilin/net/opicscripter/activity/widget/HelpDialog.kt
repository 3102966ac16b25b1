/*
 * Shows a full-screen, dimmed, untitled dialog whose only content is a HelpView, and forwards
 * arrow, stroke and font settings and view registrations to that view. The view is built in the
 * constructor, so callers can configure it before show() runs onCreate, which lays it out across
 * the window. Tapping anywhere on it dismisses the dialog.
 */
package torvilin.net.opicscripter.activity.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window

class HelpDialog(context: Context) : Dialog(context) {

    /**
     * Assigned in init, so the property setters and addView calls work even before the dialog is
     * first shown.
     */
    lateinit var vHelp: HelpView

    init {
        setCancelable(true)
        vHelp = HelpView(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Zero padding and a transparent background let HelpView fill the entire window edge to
        // edge.
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Dim amount runs from 0 (no dimming) to 1 (fully dark), so the screen behind stays
        // faintly visible.
        window?.setDimAmount(0.8f)
        val params: ViewGroup.LayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(vHelp, params)
        // Any tap on the overlay closes it, because the view covers the whole window.
        vHelp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })
    }

    /**
     * These properties hold no state of their own and read and write HelpView directly.
     */
    var isArrow: Boolean
        get() = vHelp.isArrow
        set(isArrow) {
            vHelp.isArrow = isArrow
        }

    var stroke: Float
        get() = vHelp.stroke
        set(fStroke) {
            vHelp.stroke = fStroke
        }

    var arrowType: HelpView.ARROW
        get() = vHelp.arrowType
        set(eArrow) {
            vHelp.arrowType = eArrow
        }

    var font: HelpView.Font
        get() = vHelp.font
        set(fUnit) {
            vHelp.font = fUnit
        }

    fun addView(v: View?, txt: String, left: Float, top: Float) {
        vHelp.addView(v, txt, left, top)
    }

    /**
     * txt is a string resource id, resolved through the dialog's context before it is forwarded.
     */
    fun addView(v: View?, txt: Int, left: Float, top: Float) {
        val strText: String = context.getString(txt)
        addView(v, strText, left, top)
    }
}
