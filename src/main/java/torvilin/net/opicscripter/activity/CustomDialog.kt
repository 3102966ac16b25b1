/*
 * Shows a full-window translucent dialog with a title, body text and zero, one or two buttons,
 * choosing the buttons from which click listeners are set. The constructors only store values;
 * onCreate builds the views from the dialog_notify layout. The buttons run only the supplied
 * listeners, so dismissing the dialog is up to them.
 */
package torvilin.net.opicscripter.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import torvilin.net.opicscripter.R

class CustomDialog : Dialog{
    var mTitle: String? = null
    var mContent: String? = null
    var mLeftClickListener: View.OnClickListener? = null
    var mRightClickListener: View.OnClickListener? = null
    
    /**
     * With one listener the right listener stays null, so onCreate shows a single confirm button
     * on the left.
     */
    constructor(context: Context, title: String?, contents: String?, singleListener: View.OnClickListener) : super(
        context,
        android.R.style.Theme_Translucent_NoTitleBar
    ) {
        mTitle = title
        mContent = contents
        mLeftClickListener = singleListener
    }

    /**
     * With both listeners onCreate labels the left button cancel and the right one confirm.
     */
    constructor(
        context: Context,
        title: String,
        contents: String,
        leftListener: View.OnClickListener,
        rightListener: View.OnClickListener
    ) : super(context, android.R.style.Theme_Translucent_NoTitleBar) {
        mTitle = title
        mContent = contents
        mLeftClickListener = leftListener
        mRightClickListener = rightListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A fresh LayoutParams replaces the window's attributes as a whole, so only the dim
        // settings and default values apply.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND

        // dim 값은 투명도라 생각하면 된다.
        layoutParams.dimAmount = 0.8f

        window?.attributes = layoutParams

        setContentView(R.layout.dialog_notify)
        findViewById<TextView>(R.id.notifyTitle).text = mTitle
        findViewById<TextView>(R.id.notifyContents).text = mContent
        // Button layout follows the listeners. Both set gives two buttons; only left gives one
        // button; otherwise, which requires the public left field to be set null before onCreate,
        // no buttons show.
        if (mLeftClickListener != null && mRightClickListener != null) {
            findViewById<Button>(R.id.leftButton).text = "취소"
            findViewById<Button>(R.id.rightButton).text = "확인"

            findViewById<Button>(R.id.leftButton).setOnClickListener(mLeftClickListener)
            findViewById<Button>(R.id.rightButton).setOnClickListener(mRightClickListener)
        } else if (mLeftClickListener != null && mRightClickListener == null) {
            findViewById<Button>(R.id.leftButton).text = "확인"
            findViewById<Button>(R.id.rightButton).visibility = View.GONE

            findViewById<Button>(R.id.leftButton).setOnClickListener(mLeftClickListener)
        } else {
            findViewById<Button>(R.id.leftButton).visibility = View.GONE
            findViewById<Button>(R.id.rightButton).visibility = View.GONE
        }
    }
}
