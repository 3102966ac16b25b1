/*
 * Applies custom typefaces across a fragment's view tree and forwards toast and loading-dialog
 * requests to the host activity. Typefaces are loaded once into fields, then reused on later font
 * passes.
 */
package torvilin.net.opicscripter.activity.fragment

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import torvilin.net.opicscripter.activity.BaseActivity

open class BaseFragment : Fragment() {

    var mTypeface: Typeface? = null
    var mTypefaceDSEG: Typeface? = null
    var mTypefaceDSEGBold: Typeface? = null

    /**
     * Call with the fragment's inflated root; it must be a ViewGroup or the cast fails.
     */
    fun setGlobalFont(root: View) {
        // Font assets are stored with an extra ".mp3" suffix
        if (mTypeface == null)
            mTypeface = Typeface.createFromAsset(activity?.assets, "font.ttf.mp3")
        if (mTypefaceDSEG == null)
            mTypefaceDSEG = Typeface.createFromAsset(activity?.assets, "DSEG14Classic-MINIItalic.ttf.mp3")
        if (mTypefaceDSEGBold == null)
            mTypefaceDSEGBold = Typeface.createFromAsset(activity?.assets, "DSEG14Classic-Bold.ttf.mp3")
        val vg = root as ViewGroup
        for (i in 0 until vg.childCount) {
            val child = vg.getChildAt(i)
            if (child is TextView) {
                // The TextView whose id resolves to "timer" gets the segment-display face; every
                // other TextView, including subclasses such as Button, gets the default face.
                if (child.id == resources.getIdentifier("timer", "id", activity?.packageName))
                    child.typeface = mTypefaceDSEG
                else
                    child.typeface = mTypeface
            } else if (child is ViewGroup) {
                // Recursion reaches TextViews nested at any depth.
                setGlobalFont(child)
            }
        }
    }

    fun showToast(msg: String) {
        // Does nothing when the fragment is detached or hosted by another activity type.
        if (activity is BaseActivity)
            (activity as BaseActivity).showToast(msg)
    }

    fun showDialogLoading() {
        if (activity is BaseActivity)
            (activity as BaseActivity).showDialogLoading()
    }

    fun hideDialogLoading() {
        if (activity is BaseActivity)
            (activity as BaseActivity).hideDialogLoading()
    }
}
