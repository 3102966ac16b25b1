/*
 * Routes a DialogFragment's show and dismiss through DialogManager so that it takes part in the
 * priority registry. The mDismissed flag lets only the first of dismiss, dismissAllowingStateLoss,
 * onDismiss or onDestroyView reach the manager for each instance. onDismiss and onDestroyView
 * report nothing while the activity changes configuration.
 */
package com.belnelia.activity.widget.popupdialog

import android.content.DialogInterface
import android.content.res.Configuration
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

open class PriorityDialogFragment : DialogFragment() {
    private var mDismissed = false
    val mDialogManager = DialogManager

    override fun show(
        manager: FragmentManager,
        tag: String?
    ) {
        // Uses PRIORITY_5, and the non-null assertion throws NullPointerException on a null tag,
        // while the three-argument show passes null through.
        show(manager, tag!!, mDialogManager.PRIORITY_5)
    }

    fun show(manager: FragmentManager, tag: String?, priority: Int) {
        mDialogManager.show(this, manager, tag, priority)
    }

    override fun dismiss() {
        if (mDismissed) return
        mDismissed = true
        // The manager pops or removes the transaction itself, so super.dismiss is not called.
        mDialogManager.dismiss(this, fragmentManager)
    }

    override fun dismissAllowingStateLoss() {
        if (mDismissed) return
        mDismissed = true
        mDialogManager.dismiss(this, fragmentManager)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // A configuration change recreates the dialog, so it stays registered.
        if (mDismissed || activity?.isChangingConfigurations == true) return
        mDismissed = true
        mDialogManager.onDismiss(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (mDismissed || activity?.isChangingConfigurations == true) return
        mDismissed = true
        mDialogManager.onDestroyView(this)
    }

    /**
     * True only for ORIENTATION_LANDSCAPE; a null configuration or any other orientation gives
     * false.
     */
    open fun isLandscape(configuration: Configuration?): Boolean {
        val orientation = configuration?.orientation
        if (orientation != null && orientation == Configuration.ORIENTATION_PORTRAIT) {
            return false
        }
        return orientation != null && orientation == Configuration.ORIENTATION_LANDSCAPE
    }
}
