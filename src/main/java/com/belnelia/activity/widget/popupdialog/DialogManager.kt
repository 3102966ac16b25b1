/*
 * Keeps one dialog per priority level from 0 to 10 and skips any show below the current priority.
 * A SparseArray maps each priority to its dialog's tag, and mCurrentPriority holds the level last
 * shown or fallen back to. show adds the fragment in a back-stack transaction and records it. The
 * dismiss paths drop the tag through changeCurrentPriority, which lowers the current priority to
 * the next registered key, and then pop or remove the transaction. PriorityDialogFragment calls
 * onDismiss and onDestroyView so that dialogs closed by the user also leave the registry.
 */
package com.belnelia.activity.widget.popupdialog

import android.util.Log
import android.util.SparseArray
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.util.Locale

object DialogManager {

    private val TAG = DialogManager::class.java.simpleName

    val PRIORITY_0 = 0
    val PRIORITY_1 = 1
    val PRIORITY_2 = 2
    val PRIORITY_3 = 3
    val PRIORITY_4 = 4
    val PRIORITY_5 = 5
    val PRIORITY_6 = 6
    val PRIORITY_7 = 7
    val PRIORITY_8 = 8
    val PRIORITY_9 = 9
    val PRIORITY_10 = 10

    /**
     * Returns to 0 once the registry is cleared.
     */
    private var mCurrentPriority = PRIORITY_0
    /**
     * SparseArray keeps keys sorted, so the entry just below a key's index is the next lower
     * registered priority.
     */
    private val mPriorityTagArray: SparseArray<String> = SparseArray()

    @Synchronized
    fun show(dialogFragment: DialogFragment, fragmentManager: FragmentManager, tag: String?, priority: Int) {

        require(priority <= PRIORITY_10 && priority >= PRIORITY_0)

        // Example: with current priority 5, a priority-4 request is dropped and the dialog is
        // never added.
        if (mCurrentPriority > priority) {
            Log.d(TAG, "[show] tag : $tag, priority : $priority, currentPriority : $mCurrentPriority, skip")
            printDialogList()
            return
        } else if (mCurrentPriority == priority) {
            val currentTag = mPriorityTagArray[priority]
            // The old dialog's dismiss goes through dismissInternal, which removes its tag and
            // lowers mCurrentPriority before the new tag is recorded below.
            if (currentTag != null && fragmentManager.findFragmentByTag(currentTag) != null) {
                (fragmentManager.findFragmentByTag(currentTag) as PriorityDialogFragment).dismiss()
            }
            Log.d(TAG, "[show] tag : $tag, priority : $priority, currentPriority : $mCurrentPriority, change")
        }

        // On a failed commit the registry and priority keep their values, apart from a
        // same-priority dialog already dismissed above.
        if (!showInternal(fragmentManager, dialogFragment, tag)) {
            Log.e(TAG, "[show] showInternal error")
            return
        }

        mPriorityTagArray.put(priority, tag)
        this.mCurrentPriority = priority
        printDialogList()
    }

    fun dismissAll(fragmentManager: FragmentManager) {
        try {
            // Dismissing removes entries, so walk over a copy of the tags
            val tags = Array(mPriorityTagArray.size()) { mPriorityTagArray.valueAt(it) }
            for (tag in tags) {
                Log.d(TAG, "[dismissAll] tag : $tag")
                dismiss(tag, fragmentManager)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismiss(tag: String, fragmentManager: FragmentManager?) {
        try {
            // A tag with no attached fragment is only dropped from the registry, so a stale entry
            // stops blocking lower priorities.
            val dialogFragment = fragmentManager?.findFragmentByTag(tag) as DialogFragment?
            if (dialogFragment != null) {
                dismiss(dialogFragment, fragmentManager)
            } else {
                changeCurrentPriority(tag)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismiss(dialogFragment: DialogFragment, fragmentManager: FragmentManager?) {
        dismissInternal(fragmentManager, dialogFragment)
    }

    /**
     * Returns false instead of throwing, for example on a commit after the host saved its state.
     */
    private fun showInternal(fragmentManager: FragmentManager, fragment: Fragment, tag: String?): Boolean {
        try {

            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.add(fragment, tag)
            // Back navigation pops this transaction, which removes the dialog. The entry is named
            // by the tag so that dismissing can pop it too.
            fragmentTransaction.addToBackStack(tag)
            fragmentTransaction.commit()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun dismissInternal(fragmentManager: FragmentManager?, dialogFragment: DialogFragment?) {

        if (fragmentManager != null && dialogFragment != null) {
            val tag = dialogFragment.tag
            if (tag != null) {
                // The registry is updated before the commit, so the tag is dropped even if the
                // pop or the remove commit throws.
                changeCurrentPriority(tag)
            }
            try {
                // A dialog shown through showInternal leaves the back stack with its entry, and one
                // shown any other way is just removed.
                if ((0 until fragmentManager.backStackEntryCount).any { fragmentManager.getBackStackEntryAt(it).name == tag })
                    fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                else
                    fragmentManager.beginTransaction().remove(dialogFragment).commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Runs when the dialog closes on its own, such as by cancel, so the transaction is popped just
     * as for dismiss.
     */
    fun onDismiss(dialogFragment: DialogFragment) {
        val fragmentManager = dialogFragment.fragmentManager
        if (fragmentManager != null) {
            dismissInternal(fragmentManager, dialogFragment)
        }
    }

    /**
     * Only the registry changes here, because the view is already being torn down.
     */
    fun onDestroyView(dialogFragment: DialogFragment) {
        val tag = dialogFragment.tag
        if (tag != null) {
            changeCurrentPriority(tag)
        }
    }

    /**
     * Reads the registry, not the FragmentManager.
     */
    fun isShowDialog(tag: String): Boolean {
        var isShowDialog = false
        val index = mPriorityTagArray.indexOfValue(tag)
        if (index >= 0) {
            isShowDialog = true
        }
        return isShowDialog
    }

    // Removes the tag and falls back to the next lower registered priority
    @Synchronized
    private fun changeCurrentPriority(tag: String) {
        Log.d(TAG, "[dismiss] tag : $tag")
        // Example: registry {3:"a", 5:"b"} with current 5. Dropping "b" finds index 1, sets
        // current to key 3 and removes index 1. Dropping "a" instead only removes it, since 5 > 3.
        val index = mPriorityTagArray.indexOfValue(tag)
        if (index >= 0) {
            val priority = mPriorityTagArray.keyAt(index)
            if (this.mCurrentPriority <= priority) {
                val priorityIndex = index - 1
                // With no lower entry to fall back to, the priority resets to 0 and the array is
                // cleared.
                if (priorityIndex >= 0) {
                    this.mCurrentPriority = mPriorityTagArray.keyAt(priorityIndex)
                    mPriorityTagArray.removeAt(index)
                } else {
                    this.mCurrentPriority = 0
                    mPriorityTagArray.clear()
                }
            } else {
                mPriorityTagArray.removeAt(index)
            }
        } else {
            return
        }
        printDialogList()
    }

    /**
     * Logs entries in ascending priority, e.g. "a[3],b[5],".
     */
    private fun printDialogList() {
        val stringBuilder = StringBuilder()
        val size = mPriorityTagArray.size()
        for (i in 0 until size) {
            val tag = mPriorityTagArray.valueAt(i)
            val priority = mPriorityTagArray.keyAt(i)
            val dialogInfo = String.format(Locale.US, "%s[%d],", tag, priority)
            stringBuilder.append(dialogInfo)
        }
        Log.d(TAG, "[printDialogList] $stringBuilder")
    }
}
