/*
 * Drives the app's dialogs inside a JoinActivity built by Robolectric: the message, list and
 * loading forms of AlertDialogFragment and their builder listeners, the DialogManager priority
 * registry, CustomDialog's buttons, the help overlay and the eye toggle of PasswordEditText.
 * DialogManager is one object for the whole run, so a step before each test clears its private tag
 * array and current priority by reflection. Dialogs are shown through a helper that idles the main
 * looper once, so the fragment transaction has run and its dialog views can be looked up right
 * after.
 */
package torvilin.net.opicscripter

import android.content.res.Configuration
import android.os.SystemClock
import android.text.method.PasswordTransformationMethod
import android.util.SparseArray
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.belnelia.activity.widget.popupdialog.DialogManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import telmelix.net.talkenglish.activity.widget.popupdialog.AlertDialogFragment
import torvilin.net.opicscripter.activity.CustomDialog
import torvilin.net.opicscripter.activity.JoinActivity
import torvilin.net.opicscripter.activity.widget.HelpDialog
import torvilin.net.opicscripter.activity.widget.PasswordEditText

@RunWith(RobolectricTestRunner::class)
class DialogTest : AppTest() {

    /**
     * Lazy, so each test's activity is built on first use, after the registry has been emptied.
     */
    private val activity by lazy { Robolectric.buildActivity(JoinActivity::class.java).setup().get() }
    private val fm: FragmentManager get() = activity.supportFragmentManager

    /** The priority registry is one object for the whole run: each test starts it empty. */
    @Before
    fun emptyRegistry() {
        (DialogManager::class.java.getDeclaredField("mPriorityTagArray").apply { isAccessible = true }
            .get(DialogManager) as SparseArray<*>).clear()
        // With the priority back at 0, nothing left from an earlier test can outrank this test's
        // dialogs.
        DialogManager::class.java.getDeclaredField("mCurrentPriority").apply { isAccessible = true }.setInt(DialogManager, 0)
    }

    private fun AlertDialogFragment.shown(tag: String, priority: Int = DialogManager.PRIORITY_5): AlertDialogFragment {
        show(fm, tag, priority)
        // waitFor idles the main looper before checking, so a condition that is already true runs
        // pending work once and returns; the show transaction is committed by then.
        waitFor { true }
        return this
    }

    /**
     * dialog is null until the fragment has been shown, so this is used only after shown or a
     * wait.
     */
    private fun AlertDialogFragment.view(id: Int): View = dialog!!.findViewById(id)

    @Test
    fun messageDialogShowsTextAndButtons() {
        var clicked = ""
        val dialog = AlertDialogFragment.createMessageDialog(activity).setTitle("제목").setMessage("내용")
            .setNegativeButton("No", object : AlertDialogFragment.OnNegativeClickListener {
                override fun onNegativeClick(dialog: AlertDialogFragment) { clicked = "no" }
            })
            .setPositiveButton("Yes", object : AlertDialogFragment.OnPositiveClickListener {
                override fun onPositiveClick(dialog: AlertDialogFragment) { clicked = "yes" }
            }).build().shown("message")
        assertEquals("제목", (dialog.view(R.id.tvTitle) as TextView).text)
        assertEquals("내용", (dialog.view(R.id.tvMessage) as TextView).text)
        // With both yes and no buttons set, the list and the single close bar stay hidden.
        assertEquals(View.GONE, dialog.view(R.id.rvList).visibility)
        assertEquals(View.GONE, dialog.view(R.id.clBottomClose).visibility)
        assertEquals("No", (dialog.view(R.id.btnNegative) as Button).text)
        // The click reaches the listener at once, with no looper run needed.
        dialog.view(R.id.btnPositive).performClick()
        assertEquals("yes", clicked)

        // Without a title or click listeners, the single close button dismisses.
        val plain = AlertDialogFragment.createMessageDialog(activity).setMessage("안내").setBottomButton().build().shown("plain")
        assertEquals(View.GONE, plain.view(R.id.tvTitle).visibility)
        assertEquals(View.GONE, plain.view(R.id.clBottomYesNo).visibility)
        // The close label comes from the dialog itself, since setBottomButton got no text.
        assertEquals("닫기", (plain.view(R.id.btnClose) as Button).text)
        plain.view(R.id.clBottomClose).performClick()
        // Clicking the close bar dismisses even without a listener; removal happens on the looper,
        // hence the wait.
        waitFor { !plain.isAdded }
    }

    @Test
    fun listDialogReportsTheClickedRow() {
        var picked = -1
        val dialog = AlertDialogFragment.createListDialog(activity).setList(
            object : AlertDialogFragment.ListAdapterItem {
                override fun getListItem(dialog: AlertDialogFragment) =
                    listOf(AlertDialogFragment.ListItemObject(1, "하나"), AlertDialogFragment.ListItemObject(2, "둘"))
            },
            object : AlertDialogFragment.OnItemClickListener {
                override fun onItemClick(dialog: AlertDialogFragment, position: Int) { picked = position }
            }).build().shown("list")
        val list = dialog.view(R.id.rvList) as RecyclerView
        assertEquals(View.GONE, dialog.view(R.id.tvMessage).visibility)
        // Each row is a TextView bound in list order.
        assertEquals(listOf("하나", "둘"), (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        list.getChildAt(1).performClick()
        // The listener gets the row position, so the second row gives 1 although its item object
        // was built with 2.
        assertEquals(1, picked)
    }

    @Test
    fun loadingDialogsShowTheirCustomViewUntilHidden() {
        activity.showDialogLoading()
        // The loading dialog is added under the tag "loading", and only once the looper runs.
        waitFor { fm.findFragmentByTag("loading")?.isAdded == true }
        val loading = fm.findFragmentByTag("loading") as AlertDialogFragment
        assertEquals(View.GONE, loading.view(R.id.tvTitle).visibility)
        // The fourth child of the main layout is expected to be the FrameLayout that holds the
        // custom view.
        assertTrue((loading.view(R.id.clMainView) as android.view.ViewGroup).getChildAt(3) is android.widget.FrameLayout)
        activity.hideDialogLoading()
        waitFor { !loading.isAdded }
    }

    @Test
    fun dialogManagerKeepsTheHighestPriority() {
        fun dialog() = AlertDialogFragment.createMessageDialog(activity).setMessage("m").build()
        // Traced: three (3) shows; lower (2) is refused; same (3) replaces three, so equal
        // priority wins; seven (7) shows and blocked (5) is refused.
        val three = dialog().shown("three", DialogManager.PRIORITY_3)
        val lower = dialog().shown("lower", DialogManager.PRIORITY_2)
        assertFalse(lower.isAdded)
        val same = dialog().shown("same", DialogManager.PRIORITY_3)
        assertFalse(three.isAdded)
        assertTrue(same.isAdded)
        val seven = dialog().shown("seven", DialogManager.PRIORITY_7)
        assertTrue(DialogManager.isShowDialog("seven"))
        assertFalse(dialog().shown("blocked", DialogManager.PRIORITY_5).isAdded)

        // Once seven is gone a 5 can show again, and same stays registered alongside it.
        seven.dismiss()
        waitFor { !seven.isAdded }
        assertTrue(dialog().shown("five", DialogManager.PRIORITY_5).isAdded)
        assertTrue(DialogManager.isShowDialog("same"))
    }

    @Test
    fun dialogManagerForgetsAGoneDialogAndDismissingPopsItsBackStackEntry() {
        // Dismissed by tag before its fragment was added, the dialog leaves the registry.
        val quick = AlertDialogFragment.createMessageDialog(activity).setMessage("m").build()
        quick.show(fm, "quick", DialogManager.PRIORITY_7)
        // The pending show transaction still runs afterwards, so the fragment does get added
        // below.
        DialogManager.dismiss("quick", fm)
        assertFalse(DialogManager.isShowDialog("quick"))
        // Once shown, it is dismissed together with its back-stack entry.
        waitFor { quick.isAdded }
        assertEquals(1, fm.backStackEntryCount)
        quick.dismiss()
        waitFor { !quick.isAdded }
        assertEquals(0, fm.backStackEntryCount)
    }

    @Test
    fun builderListenersHearShowKeyConfigurationCancelAndDismiss() {
        val heard = mutableListOf<String>()
        val dialog = AlertDialogFragment.createMessageDialog(activity).setMessage("m")
            .setOnShowListener(object : AlertDialogFragment.OnShowListener {
                override fun onShow(dialog: AlertDialogFragment) { heard += "show" }
            })
            .setOnKeyListener(object : AlertDialogFragment.OnKeyListener {
                override fun onKey(dialog: AlertDialogFragment, keyCode: Int, event: KeyEvent): Boolean { heard += "key $keyCode"; return true }
            })
            .setOnConfigChangeListener(object : AlertDialogFragment.OnConfigurationChangeListener {
                override fun onConfigChange(dialog: AlertDialogFragment, newConfig: Configuration) { heard += "config" }
            })
            .setOnCancelListener(object : AlertDialogFragment.OnCancelListener {
                override fun onCancel(dialog: AlertDialogFragment) { heard += "cancel" }
            })
            .setOnDismissListener(object : AlertDialogFragment.OnDismissListener {
                override fun onDismiss(dialog: AlertDialogFragment) { heard += "dismiss" }
            }).build().shown("listeners")
        // Key A goes through the dialog, and the listener consumes it by returning true.
        dialog.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A))
        dialog.onConfigurationChanged(activity.resources.configuration)
        // cancel reports to the cancel listener first and then to the dismiss listener, the order
        // the list expects.
        dialog.dialog!!.cancel()
        waitFor { !dialog.isAdded }
        assertEquals(listOf("show", "key ${KeyEvent.KEYCODE_A}", "config", "cancel", "dismiss"), heard)
    }

    @Test
    fun aDialogStaysRegisteredAcrossRotation() {
        // Its own controller, since recreate needs it to destroy and rebuild the activity.
        val controller = Robolectric.buildActivity(JoinActivity::class.java).setup()
        AlertDialogFragment.createMessageDialog(controller.get()).setMessage("m").build()
            .show(controller.get().supportFragmentManager, "rotating")
        waitFor { true }
        controller.recreate()
        waitFor { true }
        // After recreate the registry still holds the tag and the restored fragment has a showing
        // dialog.
        assertTrue(DialogManager.isShowDialog("rotating"))
        assertTrue((controller.get().supportFragmentManager.findFragmentByTag("rotating") as AlertDialogFragment).dialog!!.isShowing)
    }

    @Test
    fun hideKeyboardLeavesAHiddenKeyboardHidden() {
        // Called with no keyboard up, it must leave it hidden.
        activity.hideKeyboard()
        assertFalse(shadowOf(activity.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
    }

    @Test
    fun customDialogHasZeroOneOrTwoButtons() {
        val none = View.OnClickListener { }
        fun buttons(dialog: CustomDialog): List<String> {
            // Buttons exist only after show inflates the layout; a button counts when it is
            // VISIBLE.
            dialog.show()
            return listOf(R.id.leftButton, R.id.rightButton).map { dialog.findViewById<Button>(it) }
                .filter { it.visibility == View.VISIBLE }.map { it.text.toString() }
        }
        assertEquals(listOf("취소", "확인"), buttons(CustomDialog(activity, "t", "c", none, none)))
        val single = CustomDialog(activity, "t", "c", none)
        assertEquals(listOf("확인"), buttons(single))
        assertEquals("c", single.findViewById<TextView>(R.id.notifyContents).text)
        // The one-listener form is expected to keep its listener in mLeftClickListener: clearing
        // it leaves no visible button.
        val empty = CustomDialog(activity, "t", "c", none).apply { mLeftClickListener = null }
        assertEquals(emptyList<String>(), buttons(empty))
    }

    @Test
    fun helpOverlayClosesOnTap() {
        activity.showHelp()
        // showHelp opens a HelpDialog, read back as the newest dialog Robolectric recorded.
        val help = ShadowDialog.getLatestDialog() as HelpDialog
        assertTrue(help.isShowing)
        help.vHelp.performClick()
        assertFalse(help.isShowing)
    }

    @Test
    fun passwordFieldMasksAndTheEyeTogglesItAndTheConfirmField() {
        val password = PasswordEditText(activity)
        val confirm = PasswordEditText(activity)
        password.setConfirmEditText(confirm)
        // Added to the activity at 400 by 60, so layout gives it bounds for hit tests.
        activity.findViewById<android.view.ViewGroup>(R.id.content).addView(password, 400, 60)
        waitFor { password.width == 400 }
        assertSame(PasswordTransformationMethod.getInstance(), password.transformationMethod)
        // compoundDrawables is left, top, right, bottom; in left-to-right text the eye sits at
        // index 2, and the confirm field shows none.
        assertEquals(R.drawable.btn_eye_dark_sm, shadowOf(password.compoundDrawables[2]).createdFromResId)
        assertNull(confirm.compoundDrawables[2])

        fun tapEye() = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // A down and an up at x 395, 5 px inside the right edge, land on the eye.
            password.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, 395f, 30f, 0))
        }
        tapEye()
        // A null transformation shows plain text, and the confirm field follows the main one.
        assertNull(password.transformationMethod)
        assertNull(confirm.transformationMethod)
        assertEquals(R.drawable.btn_eye_orange_sm, shadowOf(password.compoundDrawables[2]).createdFromResId)
        tapEye()
        assertSame(PasswordTransformationMethod.getInstance(), confirm.transformationMethod)

        // Disabled, the eye dims to alpha 50 of 255, the hint takes the charcoal_grey_20 color and
        // a tap no longer toggles.
        password.isEnabled = false
        assertEquals(50, password.compoundDrawables[2].alpha)
        assertEquals(activity.getColor(R.color.charcoal_grey_20), password.currentHintTextColor)
        tapEye()
        assertSame(PasswordTransformationMethod.getInstance(), password.transformationMethod)
        password.isEnabled = true
        assertEquals(255, password.compoundDrawables[2].alpha)
    }

    @Test
    @Config(qualifiers = "ar-ldrtl")
    fun rightToLeftEyeIsHitOnlyOnTheLeftIcon() {
        // The ar-ldrtl qualifier gives an Arabic right-to-left layout, which moves the eye to the
        // left slot.
        val password = PasswordEditText(activity)
        // layout sets width 400 directly, with no parent needed.
        password.layout(100, 0, 500, 60)
        assertEquals(R.drawable.btn_eye_dark_sm, shadowOf(password.compoundDrawables[0]).createdFromResId)
        fun tap(x: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            password.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, x, 30f, 0))
        }
        // A tap just past the icon, inside the text, changes nothing; a tap at x 5 on the icon
        // unmasks.
        tap(password.compoundPaddingLeft + 20f)
        assertSame(PasswordTransformationMethod.getInstance(), password.transformationMethod)
        tap(5f)
        assertNull(password.transformationMethod)
    }
}
