/*
 * Shows a configurable popup dialog as a DialogFragment. A nested Builder stores options in an
 * arguments Bundle and listeners in plain fields, and build() hands both to a new fragment.
 * onCreateDialog reads them back to pick a style and inflate a shared layout. It fills the layout
 * as a message, a list or a caller-supplied view, with either a single bottom button or a
 * negative/positive pair. measureLayout and setLayoutMax recompute window placement, width, height
 * cap, dim and system-bar mode in onStart, onResume and on configuration changes. Lifecycle
 * callbacks go to the Builder's listeners, or else to a listener found from a tag string in the
 * arguments.
 */
package telmelix.net.talkenglish.activity.widget.popupdialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belnelia.activity.widget.popupdialog.PriorityDialogFragment

import torvilin.net.opicscripter.R
import torvilin.net.opicscripter.activity.widget.MaxHeightLinearLayout
import torvilin.net.opicscripter.activity.widget.SimpleListAdapter
import torvilin.net.opicscripter.util.dpToPx
import torvilin.net.opicscripter.util.getScreenHeight

import java.util.Calendar

import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

/**
 * Implements DialogInterface.OnShowListener so that onCreateDialog can register the fragment
 * itself on the dialog and forward the show event.
 */
class AlertDialogFragment : PriorityDialogFragment(), DialogInterface.OnShowListener {

    /**
     * Window dim applied in measureLayout. onCreateDialog sets it to 0.7 unless background dim was
     * turned off, and to 0 when there are no arguments.
     */
    private var mDimAmount = 0.7f
    private var mDarkTheme = true
    /**
     * Ratio of display height used as the content cap in portrait; full screen forces it to 1.
     */
    private var mMaxHeight = 0.6f
    /**
     * Ratio of display width, used only for landscape windows that are not top-gravity. This class
     * never reassigns it, so a 2400 px wide display gives a 1440 px window.
     */
    private var mMaxWidth = 0.6f
    lateinit var builder: Builder
    private var mFullScreen: Boolean = false
    /**
     * Bottom placement is checked before top placement in measureLayout, so if both flags are set
     * the dialog sits at the bottom.
     */
    private var mPortraitBottomGravity: Boolean = false
    /**
     * Margins are held in pixels, converted from the dp values the Builder stored; measureLayout
     * writes them to the window's y offset.
     */
    private var mPortraitBottomGravityMargin = 0
    private var mPortraitTopGravity: Boolean = false
    private var mPortraitTopGravityMargin: Int = 0
    /**
     * Root of the inflated popup_general_view, assigned in dialogView during onCreateDialog.
     * setLayoutMax reads it, so it must not run before the dialog is created.
     */
    private lateinit var view: ConstraintLayout
    /**
     * Fallback height ratio when the arguments carry no max-height value.
     */
    val MAX_HEIGHT = 0.60f
    val MAX_WIDTH = 0.60f
    /**
     * The listener fields are filled only by setListeners from Builder.build and are not part of
     * the arguments. A fragment the system recreates starts with them null, and the show, cancel,
     * dismiss, key and configuration callbacks then fall back to findListenerByTag.
     */
    private var getViewListener: GetViewListener? = null
    private var listAdapterItem: ListAdapterItem? = null
    private var listItemClickListener: OnItemClickListener? = null

    private var bottomClickListener: OnBottomClickListener? = null

    private var negativeClickListener: OnNegativeClickListener? = null

    private var positiveClickListener: OnPositiveClickListener? = null

    private var showListener: OnShowListener? = null

    private var cancelListener: OnCancelListener? = null

    private var dismissListener: OnDismissListener? = null

    private var keyListener: OnKeyListener? = null

    private var calendarSelectedListener: OnCalendarSelectedListener? = null

    private var configurationChangeListener: OnConfigurationChangeListener? = null

    /**
     * Alpha of the content container, applied by setLayoutMax; 1 is opaque.
     */
    private var mAlphaBody: Float = 1f

    /**
     * DialogFragment shows the dialog in super.onStart, so the window exists and its attributes
     * can be set right after.
     */
    override fun onStart() {
        super.onStart()
        setWindow()
    }

    /**
     * Does nothing until the dialog exists. onOrientationChanged forwards to measureLayout, so the
     * layout pass runs twice here before the touch flag is applied.
     */
    private fun setWindow() {
        dialog?.let {
            resources.let {
                onOrientationChanged(
                    it.configuration.orientation
                )
            }
            measureLayout()
            arguments?.let {
                // The absent-key default is VALUE_FALSE, so FLAG_NOT_TOUCH_MODAL is set only after
                // setOnTouchOutside(true).
                if (it.getInt(ARG_OUTSIDE_EVENT, VALUE_FALSE) == VALUE_TRUE)
                    dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }
        }
    }

    /**
     * Reapplies the same window settings as onStart each time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        setWindow()
    }

    /**
     * Reads every option from the arguments before building, since dialogView and measureLayout
     * depend on these fields. An absent int reads as 0, which matches neither VALUE_TRUE nor
     * VALUE_FALSE, so each flag's default comes from the second getInt argument.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments: Bundle? = arguments
        // 0 (VALUE_NULL) when unset selects one of the built-in styles below; any other value is
        // passed on as a style resource.
        val theme = arguments?.getInt(ARG_THEME) ?: VALUE_INT_DEFAULT
        mMaxHeight = arguments?.getFloat(ARG_MAX_HEIGHT, MAX_HEIGHT) ?: MAX_HEIGHT
        mDarkTheme =
            arguments != null && arguments.getInt(ARG_DARK_THEME, VALUE_FALSE) == VALUE_TRUE
        mFullScreen =
            arguments != null && arguments.getInt(ARG_FULL_SCREEN, VALUE_FALSE) == VALUE_TRUE
        // Dim defaults to on: a missing key reads as VALUE_TRUE and gives 0.7, and only an
        // explicit VALUE_FALSE gives 0. Null arguments also give 0.
        mDimAmount = arguments
            ?.let {
                if (it.getInt(ARG_BACKGROUND_DIM, VALUE_TRUE) == VALUE_TRUE) 0.7f else 0f
            } ?: 0f

        mPortraitBottomGravity =
            arguments != null && arguments.getInt(ARG_BOTTOM_POSITION, VALUE_FALSE) == VALUE_TRUE
        mPortraitTopGravity =
            arguments != null && arguments.getInt(ARG_TOP_POSITION, VALUE_FALSE) == VALUE_TRUE
        mAlphaBody = arguments?.getFloat(ARG_ALPHA_BODY, 1F) ?: 1F
        // The orientation at creation picks the landscape or portrait variant of the built-in
        // style. A later rotation changes the window through measureLayout but not this style.
        val isLandscape = isLandscape(context?.resources?.configuration)
        val builder =
            if (theme == VALUE_NULL) {
                if (mDarkTheme) {
                    AlertDialog.Builder(
                        activity,
                        if (isLandscape) R.style.BottomOptionsDialogDarkThemeLandscope
                        else R.style.BottomOptionsDialogDarkTheme
                    )
                } else
                    AlertDialog.Builder(
                        activity,
                        if (isLandscape) R.style.BottomOptionsDialogLightThemeLandscope
                        else R.style.BottomOptionsDialogLightTheme
                    )
            } else
                AlertDialog.Builder(activity, theme)

        // getInt returns 0 for a missing key, so the margin is 0 px unless set. The dp value is
        // converted with dpToPx only when a context is attached.
        arguments?.getInt(ARG_BOTTOM_MARGIN)?.let { bottomMargin ->
            context?.let {
                mPortraitBottomGravityMargin =
                    bottomMargin.dpToPx()
            }
        }

        arguments?.getInt(ARG_TOP_MARGIN)?.let { topMargin ->
            context?.let {
                mPortraitTopGravityMargin =
                    topMargin.dpToPx()
            }
        }
        // Content and buttons are placed on the builder before create(), because
        // AlertDialog.Builder applies its view when the dialog is created.
        dialogView(builder, arguments)

        // The title feature is removed and the show listener registered before the dialog is ever
        // shown; requestWindowFeature must come before the content is set up.
        val dialog = builder.create().apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setOnShowListener(this@AlertDialogFragment)
            // Touch-outside cancel is on only when explicitly set to VALUE_TRUE; with no arguments
            // it is off.
            setCanceledOnTouchOutside(
                arguments != null && arguments.getInt(
                    ARG_OUTSIDE_CANCEL,
                    VALUE_FALSE
                ) == VALUE_TRUE
            )
        }
        return dialog
    }

    /**
     * Inflates the shared layout and hides the views the dialog type does not use, then fills the
     * content. It then chooses between the yes/no button row and the single bottom button before
     * attaching the view to the builder.
     */
    private fun dialogView(
        builder: AlertDialog.Builder,
        args: Bundle?
    ) {

        // Inflated with no parent because the AlertDialog supplies the container when the view is
        // applied.
        view = LayoutInflater.from(builder.context).inflate(
            R.layout.popup_general_view,
            null
        ) as ConstraintLayout

        // Display size in pixels, used here only to cap a custom view's height.
        val size = Point()
        (builder.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(size)

        // A missing type key defaults to the list type. With null arguments the value is null and
        // no branch runs, leaving all content views visible.
        val viewType = args?.getInt(ARG_DIALOG_TYPE, VALUE_DIALOG_TYPE_LIST)
        when (viewType) {
            VALUE_DIALOG_TYPE_MESSAGE -> {
                view.findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
                val msg = args?.getCharSequence(ARG_MESSAGE)
                // Message and title come from the arguments. A missing title hides its view; a
                // missing message leaves the layout's own text.
                if (msg != null)
                    view.findViewById<TextView>(R.id.tvMessage).text = msg
                val title = args?.getCharSequence(ARG_TITLE)
                if (title != null)
                    view.findViewById<TextView>(R.id.tvTitle).text = title
                else
                    view.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            }
            VALUE_DIALOG_TYPE_LIST -> {
                view.findViewById<TextView>(R.id.tvMessage).visibility = View.GONE
                view.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
                // Needs both the item source and the click listener. Without both, the method
                // returns here, before the buttons are set up and before builder.setView, so the
                // dialog gets no content view.
                if (listItemClickListener != null && listAdapterItem != null) {
                    @Suppress("UNCHECKED_CAST")
                    val item = listAdapterItem!!.getListItem(this) as List<ListItemObject>
                    val adapter = AlertDialogListAdapter(this, listItemClickListener!!)
                    view.findViewById<RecyclerView>(R.id.rvList).adapter = adapter
                    val llManager = LinearLayoutManager(context)
                    view.findViewById<RecyclerView>(R.id.rvList).layoutManager = llManager
                    adapter.insertItem(item)
                } else
                    return
            }
            VALUE_DIALOG_TYPE_CUSTOM -> {
                view.findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
                view.findViewById<TextView>(R.id.tvMessage).visibility = View.GONE
                view.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
                // Custom content fills the width and wraps its height inside the capped container.
                val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // With no view listener the custom dialog shows only its buttons. For the cap, a
                // 2000 px tall display with ratio 0.6 limits the container to 1200 px, or to 2000
                // px when full screen.
                getViewListener?.let { listener ->
                    val view = listener.getView(this)
                    if (mFullScreen) {
                        mMaxHeight = 1f
                    }
                    view.let {
                        this.view.findViewById<MaxHeightLinearLayout>(R.id.clMainView)
                            .setMaxHeight((size.y * mMaxHeight).roundToInt())
                        this.view.findViewById<MaxHeightLinearLayout>(R.id.clMainView)
                            .addView(view, lp)
                    }
                }
            }
        }

        // Either button listener switches to the yes/no row. The single bottom button is hidden,
        // and each side shows only if its own listener is set, so text from
        // setNegativeButton(text) alone never appears.
        if (negativeClickListener != null || positiveClickListener != null) {
            view.findViewById<ConstraintLayout>(R.id.clBottomClose).visibility = View.GONE
            if (negativeClickListener != null) {
                val title = args?.getCharSequence(ARG_NEGATIVE_BUTTON)
                if (title != null)
                    view.findViewById<Button>(R.id.btnNegative).text = title
                view.findViewById<Button>(R.id.btnNegative)
                    .setOnClickListener {
                        // The click only calls the listener; closing the dialog is left to it.
                        negativeClickListener!!.onNegativeClick(this)
                    }
            } else
                view.findViewById<Button>(R.id.btnNegative).visibility = View.GONE
            if (positiveClickListener != null) {
                val title = args?.getCharSequence(ARG_POSITIVE_BUTTON)
                if (title != null)
                    view.findViewById<Button>(R.id.btnPositive).text = title
                view.findViewById<Button>(R.id.btnPositive)
                    .setOnClickListener {
                        positiveClickListener!!.onPositiveClick(this)
                    }
            } else
                view.findViewById<Button>(R.id.btnPositive).visibility = View.GONE
        } else {
            // With no yes/no listener the single bottom button is used, and only when bottom text
            // was given.
            view.findViewById<ConstraintLayout>(R.id.clBottomYesNo).visibility = View.GONE
            val bottomTitle = args?.getCharSequence(ARG_BOTTOM_BUTTON)
            if (bottomTitle != null) {
                view.findViewById<Button>(R.id.btnClose).text = bottomTitle
                // The click is attached to the bottom container, not to btnClose. With no bottom
                // listener it dismisses the dialog.
                view.findViewById<ConstraintLayout>(R.id.clBottomClose)
                    .setOnClickListener {
                        if (bottomClickListener != null) {
                            bottomClickListener?.onBottomClick(this)
                        } else
                            dismiss()
                    }
            } else
                view.findViewById<ConstraintLayout>(R.id.clBottomClose).visibility = View.GONE
        }

        // Reached only when the early return in the list branch was not taken.
        builder.setView(view)
    }

    /**
     * The dialog has been created by this point, so a key listener can be attached to it. The
     * listener's Boolean result is returned as whether the key event was consumed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The Builder's key listener is attached, or else one resolved from the ARG_KEY_LISTENER
        // tag. If there is neither, key events keep the dialog's default handling.
        (keyListener ?: findListenerByTag(OnKeyListener::class.java, ARG_KEY_LISTENER))?.let { listener ->
            dialog?.setOnKeyListener { _, keyCode, event ->
                listener.onKey(this, keyCode, event)
            }
        }
    }

    /**
     * Forwards to the Builder's or the tagged listener first, then remeasures the window and
     * recomputes the height cap for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        (configurationChangeListener ?: findListenerByTag(OnConfigurationChangeListener::class.java, ARG_CONFIG_CHANGE_LISTENER))?.let { listener ->
            listener.onConfigChange(this, newConfig)
        }

        onOrientationChanged(newConfig.orientation)

        // setLayoutMax runs after measureLayout so the cap follows the new orientation. This also
        // covers the top-gravity case, where measureLayout does not call setLayoutMax.
        val isLandscape = isLandscape(newConfig)
        setLayoutMax(isLandscape)
    }

    /**
     * Called by measureLayout for landscape windows; showSystemUI undoes it in portrait.
     */
    private fun hideSystemUI(window: Window?) {
        val decorView = window?.decorView
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE)


    }

    /**
     * Keeps only LAYOUT_STABLE, which clears the hide flags set by hideSystemUI so the bars return
     * in portrait.
     */
    private fun showSystemUI(window: Window?) {
        val decorView = window?.decorView
        decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /**
     * The orientation value is not used. Every change leads to a full measureLayout, which reads
     * the orientation from the context's resources itself.
     */
    private fun onOrientationChanged(orientation: Int) {
        measureLayout()
    }

    /**
     * The dismiss listener is called when the view is destroyed, not from the dialog's dismiss
     * callback. It therefore also fires when the fragment is torn down without a user dismissal.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (dismissListener ?: findListenerByTag(OnDismissListener::class.java, ARG_DISMISS_LISTENER))?.onDismiss(this)
    }

    /**
     * Registered on the dialog in onCreateDialog; passes the fragment, not the DialogInterface, to
     * the listener.
     */
    override fun onShow(dialog: DialogInterface) {
        (showListener ?: findListenerByTag(OnShowListener::class.java, ARG_SHOW_LISTENER))?.onShow(this)
    }

    /**
     * super.onCancel runs first; the dismiss listener still fires later from onDestroyView.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        (cancelListener ?: findListenerByTag(OnCancelListener::class.java, ARG_CANCEL_LISTENER))?.onCancel(this)
    }

    /**
     * Skips silently when there is no activity or it is finishing. runOnUiThread runs the show at
     * once when already on the UI thread, and otherwise posts it.
     */
    fun show(activity: Activity?, manager: FragmentManager, tag: String) {
        if (activity == null || activity.isFinishing) return
        activity.runOnUiThread { show(manager, tag) }
    }

    /**
     * Same guard, then the three-argument show with the given priority.
     */
    fun show(activity: Activity?, manager: FragmentManager, tag: String, priority: Int) {
        if (activity == null || activity.isFinishing) return
        activity.runOnUiThread { show(manager, tag, priority) }
    }

    /**
     * Copies the Builder's listeners into the fragment. build calls it right after construction,
     * before the arguments are set and before any lifecycle callback.
     */
    private fun setListeners(
        viewListener: GetViewListener?,
        listAdapterItem: ListAdapterItem?,
        listItemClickListener: OnItemClickListener?,
        bottomClickListener: OnBottomClickListener?,
        negativeClickListener: OnNegativeClickListener?,
        positiveClickListener: OnPositiveClickListener?,
        showListener: OnShowListener?,
        cancelListener: OnCancelListener?,
        dismissListener: OnDismissListener?,
        keyListener: OnKeyListener?,
        configChangeListener: OnConfigurationChangeListener?
    ) {
        getViewListener = viewListener
        this.listAdapterItem = listAdapterItem
        this.listItemClickListener = listItemClickListener
        this.bottomClickListener = bottomClickListener
        this.negativeClickListener = negativeClickListener
        this.positiveClickListener = positiveClickListener
        this.showListener = showListener
        this.cancelListener = cancelListener
        this.dismissListener = dismissListener
        this.keyListener = keyListener
        this.configurationChangeListener = configChangeListener
    }

    /**
     * Decodes a tag string stored under argName. "activity" means the hosting activity,
     * TAG_FRAGMENT plus a tag means the fragment with that tag, and TAG_VIEW plus a number means a
     * view id in the activity, so "view:42" looks up id 42. The part after TAG_VIEW must parse as
     * an Int. Any other string or a missing key yields null.
     */
    private fun <T> findListenerByTag(clss: Class<T>, argName: String): T? {
        arguments?.getString(argName)?.let { tag ->
            if ("activity" == tag) {
                return findListener(clss, activity)
            } else if (tag.startsWith(TAG_FRAGMENT)) {
                return findListener(
                    clss,
                    fragmentManager?.findFragmentByTag(tag.substring(TAG_FRAGMENT.length))
                )
            } else if (tag.startsWith(TAG_VIEW)) {
                return findListener(
                    clss,
                    activity?.findViewById<View>(tag.substring(TAG_VIEW.length).toInt())
                )
            }
        }
        return null
    }

    /**
     * Returns the object cast to clss only when it is an instance; null or any other type gives
     * null instead of a ClassCastException.
     */
    private fun <T> findListener(clss: Class<T>, obj: Any?): T? = obj?.takeIf { clss.isInstance(it) }
        ?.let {
            clss.cast(
                it
            )
        }

    /**
     * Sets gravity, offset, width, height and dim on the dialog window from the fields read in
     * onCreateDialog. It does nothing while the dialog or its window is missing.
     */
    fun measureLayout() {
        val isLandscape = isLandscape(context?.resources?.configuration)

        dialog?.window?.let { window ->
            val params = window.attributes
            // Landscape hides the system bars, portrait restores them.
            if (isLandscape)
                hideSystemUI(window)
            else
                showSystemUI(window)
            when {
                // With bottom gravity y is a distance up from the bottom edge; with top gravity it
                // is a distance down from the top.
                mPortraitBottomGravity -> {
                    params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    params.y = mPortraitBottomGravityMargin
                    setLayoutMax(isLandscape)
                }
                // This branch does not call setLayoutMax, so the height cap and body alpha stay as
                // last set.
                mPortraitTopGravity -> {
                    params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    params.y = mPortraitTopGravityMargin
                }
                else -> {
                    // Centered windows get no offset.
                    params.gravity = Gravity.CENTER
                    params.y = 0
                    setLayoutMax(isLandscape)
                }
            }


            val size = Point()
            (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay?.getSize(
                size
            )

            // Top-gravity windows take the full display width in both orientations; the others are
            // narrowed only in landscape.
            if (mPortraitTopGravity) {
                params.width = size.x
            } else
                params.width = if (isLandscape) (size.x * mMaxWidth).roundToInt()
                else size.x


            // Without full screen the window wraps its content, which setLayoutMax caps. With full
            // screen the 0 is replaced at once by the value from getScreenHeight.
            params.height =
                if (!mFullScreen)
                    ViewGroup.LayoutParams.WRAP_CONTENT
                else
                    0
            if (mFullScreen) {
                params.height = getScreenHeight(context!!, true)
            }
            params.dimAmount = mDimAmount
            // Assigning the attributes back is what makes the window apply the changes.
            window.attributes = params
        }
    }

    /**
     * Caps the content container and applies the body alpha. Landscape uses a fixed 75% of display
     * height and ignores mMaxHeight, so 1080 px gives 810. Portrait uses mMaxHeight, forced to 1
     * in full screen. Needs view, so it must not run before onCreateDialog.
     */
    fun setLayoutMax(isLand: Boolean) {
        val size = Point()
        (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(
            size
        )
        if (mFullScreen) {
            mMaxHeight = 1f
        }
        val maxHeight = if (isLand) (size.y * 0.75).roundToInt() else (size.y * mMaxHeight).roundToInt()

        view.findViewById<MaxHeightLinearLayout>(R.id.clMainView).setMaxHeight(maxHeight)
        view.findViewById<MaxHeightLinearLayout>(R.id.clMainView).alpha = mAlphaBody
    }

    /**
     * Supplies the rows of a list dialog. The list must hold ListItemObject elements, since
     * dialogView casts it and the adapter reads name from each.
     */
    interface ListAdapterItem {
        fun getListItem(dialog: AlertDialogFragment): List<Any>
    }

    /**
     * Returns the custom content. It is called while onCreateDialog builds the dialog, and the
     * view is added to the capped container.
     */
    interface GetViewListener {
        fun getView(dialog: AlertDialogFragment): View
    }

    /**
     * Replaces the default dismiss of the single bottom button.
     */
    interface OnBottomClickListener {
        fun onBottomClick(dialog: AlertDialogFragment)
    }

    interface OnNegativeClickListener {
        fun onNegativeClick(dialog: AlertDialogFragment)
    }

    interface OnPositiveClickListener {
        fun onPositiveClick(dialog: AlertDialogFragment)
    }

    interface OnShowListener {
        fun onShow(dialog: AlertDialogFragment)
    }

    interface OnCancelListener {
        fun onCancel(dialog: AlertDialogFragment)
    }

    /**
     * The return value is passed back as whether the key event was consumed.
     */
    interface OnKeyListener {
        fun onKey(dialog: AlertDialogFragment, keyCode: Int, event: KeyEvent): Boolean
    }

    interface OnCalendarSelectedListener {
        /**
         * Selected calendar
         */
        fun onSelectedCalendar(calendar: Calendar)

        /**
         * It is called when calendar intialized.
         */
        fun onCalendarInit(calendar: Calendar)
    }

    interface OnDismissListener {
        fun onDismiss(dialog: AlertDialogFragment)
    }

    /**
     * position is the adapter position at bind time.
     */
    interface OnItemClickListener {
        fun onItemClick(dialog: AlertDialogFragment, position: Int)
    }

    /**
     * Called before the window is remeasured for the new configuration.
     */
    interface OnConfigurationChangeListener {
        fun onConfigChange(dialog: AlertDialogFragment, newConfig: Configuration)
    }

    /**
     * Binds each row's name into textView1 and reports clicks with the row position. dialogView
     * loads the item list through insertItem.
     */
    class AlertDialogListAdapter(val dialog: AlertDialogFragment, val listener: OnItemClickListener) :
        SimpleListAdapter<ListItemObject>() {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            holder.itemView.findViewById<TextView>(R.id.textView1).text = mData[position].name
            // The listener is set on every bind, replacing the one left from the row's previous
            // position when views are recycled.
            holder.itemView.setOnClickListener {
                listener.onItemClick(dialog, position)
            }
        }
    }

    /**
     * key is carried for the caller; the dialog itself shows only name.
     */
    data class ListItemObject(var key: Long, var name: String)
    data class ListCheckItemObject(var key: Long, var name: String, var checked: Boolean)

    /**
     * Collects options in a Bundle that becomes the fragment's arguments, and listeners in fields
     * passed directly to the fragment. Theme 0 (VALUE_NULL) selects the built-in dark or light
     * styles.
     */
    class Builder(private val mContext: Context, dialogType: Int = VALUE_DIALOG_TYPE_LIST, theme: Int = VALUE_NULL) {

        private val mArguments = Bundle()
        /**
         * Three states: VALUE_INT_DEFAULT leaves the fragment's own cancelable setting, while
         * VALUE_TRUE or VALUE_FALSE overrides it in build.
         */
        private var mCancelable = VALUE_INT_DEFAULT
        private var getViewListener: GetViewListener? = null
        private var listAdapterItem: ListAdapterItem? = null
        private var listItemClickListener: OnItemClickListener? = null
        private var bottomClickListener: OnBottomClickListener? = null
        private var negativeClickListener: OnNegativeClickListener? = null
        private var positiveClickListener: OnPositiveClickListener? = null
        private var showListener: OnShowListener? = null
        private var cancelListener: OnCancelListener? = null
        private var dismissListener: OnDismissListener? = null
        private var keyListener: OnKeyListener? = null
        private var configurationChangeListener: OnConfigurationChangeListener? = null

        /**
         * Type and theme are always present in the arguments, so onCreateDialog never uses their
         * missing-key defaults for a Builder-made dialog.
         */
        init {
            mArguments.apply {
                putInt(ARG_DIALOG_TYPE, dialogType)
                putInt(ARG_THEME, theme)
            }
        }

        /**
         * Create the fragment
         *
         * @return returns appropriate fragment based on parameters
         */
        fun build(): AlertDialogFragment {
            val fr = AlertDialogFragment()
            fr.setListeners(
                getViewListener, listAdapterItem, listItemClickListener, bottomClickListener,
                negativeClickListener, positiveClickListener, showListener, cancelListener, dismissListener, keyListener,
                configurationChangeListener
            )
            fr.arguments = mArguments
            // isCancelable is changed only when setCancelable was called.
            if (mCancelable != VALUE_INT_DEFAULT) fr.isCancelable = mCancelable == VALUE_TRUE
            return fr
        }

        /**
         * Show the dialog
         *
         * @param manager       the fragment manager
         * @param tag the tag that can be used to retrieve the fragment
         */
        fun show(manager: FragmentManager, tag: String) {
            val dialog = build()
            dialog.show(manager, tag)
        }

        /**
         * Show the dialog
         *
         * @param transaction   the fragment transaction to associate it with
         * @param tag the tag that can be used to retrieve the fragment
         */
        fun show(transaction: FragmentTransaction, tag: String) {
            val dialog = build()
            dialog.show(transaction, tag)
        }

        /**
         * Sets whether this dialog is cancelable with the [android.view.KeyEvent.KEYCODE_BACK]
         * key.
         */
        fun setCancelable(cancelable: Boolean): Builder {
            mCancelable = if (cancelable) VALUE_TRUE else VALUE_FALSE
            return this
        }

        /**
         * Sets whether this dialog is canceled when touched outside the window's
         * bounds. If setting to true, the dialog is set to be cancelable if not
         * already set.
         *
         * @param cancelable Whether the dialog should be canceled when touched outside the
         * window.
         */
        fun setCanceledOnTouchOutside(cancelable: Boolean): Builder {
            mArguments.putInt(ARG_OUTSIDE_CANCEL, if (cancelable) VALUE_TRUE else VALUE_FALSE)
            return this
        }

        /**
         * Applied in setWindow as FLAG_NOT_TOUCH_MODAL. It is separate from setCanceledOnTouchOutside.
         */
        fun setOnTouchOutside(isEnable: Boolean): Builder {
            mArguments.putInt(ARG_OUTSIDE_EVENT, if (isEnable) VALUE_TRUE else VALUE_FALSE)
            return this
        }

        /**
         * Sets if the background to be dimmed or not
         *
         * @param enabled DEFAULT is true
         */
        fun setBackgroundDim(enabled: Boolean): Builder {
            mArguments.putInt(ARG_BACKGROUND_DIM, if (enabled) VALUE_TRUE else VALUE_FALSE)
            return this
        }

        /**
         * Sets whether the dialog fills the whole screen height
         *
         * @param enabled true is full screen
         */
        fun setFullScreen(enabled: Boolean): Builder {
            // Full screen also forces the height ratio to 1. In measureLayout the wrapped window
            // height is replaced with getScreenHeight.
            mArguments.putInt(ARG_FULL_SCREEN, if (enabled) VALUE_TRUE else VALUE_FALSE)
            return this
        }

        /**
         * Sets dark/light theme
         *
         * @param enabled true is dark, otherwise light
         */
        fun setDarkTheme(enabled: Boolean): Builder {
            // Ignored when a non-zero theme was passed to the constructor; the flag only chooses
            // between the built-in styles.
            mArguments.putInt(ARG_DARK_THEME, if (enabled) VALUE_TRUE else VALUE_FALSE)
            return this
        }

        /**
         * Sets the max height
         *
         * @param maxHeight the ratio of the max height for current screen
         */
        fun setMaxHeight(maxHeight: Float): Builder {
            // A ratio of display height, applied in portrait only; landscape always uses 0.75.
            mArguments.putFloat(ARG_MAX_HEIGHT, maxHeight)
            return this
        }

        /**
         * Sets the position of the dialog to be fixed to the bottom
         *
         * @param enabled true is fixed to the bottom
         * @param margin the margin in dp
         */
        fun setPortraitBottomGravity(enabled: Boolean, margin: Int): Builder {
            // The margin is stored even when enabled is false. It is used only when bottom gravity
            // is on, which wins over top gravity.
            mArguments.putInt(
                ARG_BOTTOM_POSITION,
                if (enabled) VALUE_TRUE else VALUE_FALSE
            )
            mArguments.putInt(ARG_BOTTOM_MARGIN, margin)
            return this
        }

        /**
         * Sets the position of the dialog to be fixed to the top
         *
         * @param enabled true is fixed to the top
         * @param margin the margin in dp
         */
        fun setPortraitTopGravity(enabled: Boolean, margin: Int): Builder {
            // Top gravity also gives the window the full display width in landscape, and
            // measureLayout skips setLayoutMax for it.
            mArguments.putInt(
                ARG_TOP_POSITION,
                if (enabled) VALUE_TRUE else VALUE_FALSE
            )
            mArguments.putInt(ARG_TOP_MARGIN, margin)
            return this
        }

        /**
         * Set the dialog title
         *
         * @param title the title
         */
        fun setTitle(title: CharSequence): Builder {
            mArguments.putCharSequence(ARG_TITLE, title)
            return this
        }

        /**
         * Set the dialog title from a resource ID
         *
         * @param resId the title resource ID
         */
        fun setTitle(@StringRes resId: Int): Builder {
            return setTitle(mContext.getText(resId))
        }

        /**
         * Set the dialog message from String.
         *
         * @param message the message
         */
        fun setMessage(message: CharSequence): Builder {
            mArguments.putCharSequence(ARG_MESSAGE, message)
            return this
        }

        /**
         * Set the dialog message from a resource ID
         *
         * @param resId the message resource ID
         */
        fun setMessage(@StringRes resId: Int): Builder {
            return setMessage(mContext.getText(
                resId
            ))
        }

        /**
         * Set the view widget in the existing position
         * @param listener the custom viewer object handler
         */
        fun setView(
            listener: GetViewListener
        ): Builder {
            // What dialogView shows is decided only by the type chosen at construction, and
            // ARG_CUSTOM_VIEW is not read there. The view therefore appears only for a Builder
            // from createCustomViewDialog.
            mArguments.putInt(ARG_CUSTOM_VIEW, VALUE_TRUE)
            getViewListener = listener
            return this
        }

        /**
         * Set the listview to generic view
         * @param adapterItem items to load
         * @param listener click listener
         */
        fun setList(
            adapterItem: ListAdapterItem,
            listener: OnItemClickListener
        ): Builder {
            // Used only by a list-type dialog. Both parts are needed, or dialogView leaves the
            // dialog without content.
            listAdapterItem = adapterItem
            listItemClickListener = listener
            return this
        }

        fun setBottomButton(text: CharSequence, listener: OnBottomClickListener): Builder {
            // Shown only when neither a negative nor a positive listener is set.
            mArguments.putCharSequence(ARG_BOTTOM_BUTTON, text)
            bottomClickListener = listener
            return this
        }

        fun setBottomButton(@StringRes resId: Int, listener: OnBottomClickListener): Builder {
            return setBottomButton(
                mContext.getText(resId),
                listener
            )
        }

        /**
         * Without a listener the bottom button dismisses the dialog.
         */
        fun setBottomButton(text: CharSequence): Builder {
            mArguments.putCharSequence(ARG_BOTTOM_BUTTON, text)
            return this
        }

        fun setBottomButton(@StringRes resId: Int): Builder {
            return setBottomButton(
                mContext.getText(resId))
        }

        /**
         * Uses the R.string.close text with the default dismiss.
         */
        fun setBottomButton(): Builder {
            return setBottomButton(R.string.close)
        }

        fun setNegativeButton(
            text: CharSequence,
            listener: OnNegativeClickListener
        ): Builder {
            // The button is shown only with a listener; the text-only overloads just set a label
            // for it.
            mArguments.putCharSequence(ARG_NEGATIVE_BUTTON, text)
            negativeClickListener = listener
            return this
        }

        fun setNegativeButton(
            @StringRes resId: Int,
            listener: OnNegativeClickListener
        ): Builder {
            return setNegativeButton(
                mContext.getText(
                    resId
                ), listener
            )
        }

        fun setNegativeButton(text: CharSequence): Builder {
            mArguments.putCharSequence(ARG_NEGATIVE_BUTTON, text)
            return this
        }

        fun setNegativeButton(@StringRes resId: Int): Builder {
            return setNegativeButton(
                mContext.getText(resId)
            )
        }

        fun setPositiveButton(
            text: CharSequence,
            listener: OnPositiveClickListener
        ): Builder {
            mArguments.putCharSequence(ARG_POSITIVE_BUTTON, text)
            positiveClickListener = listener
            return this
        }

        fun setPositiveButton(
            @StringRes resId: Int,
            listener: OnPositiveClickListener
        ): Builder {
            return setPositiveButton(
                mContext.getText(
                    resId
                ), listener
            )
        }

        fun setPositiveButton(text: CharSequence): Builder {
            mArguments.putCharSequence(ARG_POSITIVE_BUTTON, text)
            return this
        }

        fun setPositiveButton(@StringRes resId: Int): Builder {
            return setPositiveButton(
                mContext.getText(resId)
            )
        }

        /**
         * Takes precedence over a listener found by tag.
         */
        fun setOnShowListener(listener: OnShowListener): Builder {
            showListener = listener
            return this
        }

        fun setOnCancelListener(listener: OnCancelListener): Builder {
            cancelListener = listener
            return this
        }

        fun setOnDismissListener(listener: OnDismissListener): Builder {
            dismissListener = listener
            return this
        }

        fun setOnKeyListener(listener: OnKeyListener): Builder {
            keyListener = listener
            return this
        }

        fun setOnConfigChangeListener(listener: OnConfigurationChangeListener): Builder {
            configurationChangeListener = listener
            return this
        }

        /**
         * Applied to the content container by setLayoutMax.
         */
        fun setAlpha(alpha: Float): Builder {
            mArguments.putFloat(ARG_ALPHA_BODY, alpha)
            return this
        }

        fun setAlpha(): Builder {
            // A fixed 0.75 body alpha.
            mArguments.putFloat(ARG_ALPHA_BODY, 0.75f)
            return this
        }

        /**
         * Encodes a delegate as a tag string that findListenerByTag can decode. A Fragment becomes
         * TAG_FRAGMENT plus its tag, an Activity TAG_ACTIVITY, and a View TAG_VIEW plus its id, so
         * id 42 gives "view:42". Null or other types store nothing.
         */
        private fun <T> putArgument(key: String, delegate: T) {
            if (delegate == null)
                return
            else if (delegate is Fragment) {
                mArguments.putString(key, TAG_FRAGMENT + delegate.tag)
            } else if (delegate is Activity) {
                mArguments.putString(key, TAG_ACTIVITY)
            } else if (delegate is View) {
                mArguments.putString(key, TAG_VIEW + delegate.id)
            }
        }
    }

    companion object {

        /**
         * Each factory fixes the dialog type that dialogView switches on and keeps the default
         * theme.
         */
        @JvmStatic
        fun createMessageDialog(context: Context): Builder {
            return Builder(context, VALUE_DIALOG_TYPE_MESSAGE)
        }

        @JvmStatic
        fun createListDialog(context: Context): Builder {
            return Builder(context, VALUE_DIALOG_TYPE_LIST)
        }

        @JvmStatic
        fun createCustomViewDialog(
            context: Context
        ): Builder {
            return Builder(context, VALUE_DIALOG_TYPE_CUSTOM)
        }

        private const val ARG_DIALOG_TYPE = "dialog_type"
        private const val ARG_THEME = "theme"
        private const val ARG_CUSTOM_VIEW = "customView"
        private const val ARG_MAX_HEIGHT = "max_height"
        private const val ARG_DARK_THEME = "black_theme"
        private const val ARG_FULL_SCREEN = "full_screen"
        private const val ARG_BOTTOM_POSITION = "bottom_position"
        private const val ARG_TOP_POSITION = "top_position"
        private const val ARG_ADAPTER_ITEMS = "adapter"
        private const val ARG_OUTSIDE_CANCEL = "outsideCancel"
        private const val ARG_OUTSIDE_EVENT = "outsideevent"
        private const val ARG_BACKGROUND_DIM = "background_dim"
        private const val ARG_BOTTOM_MARGIN = "top_margin"
        private const val ARG_TOP_MARGIN = "bottom_margin"

        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_BOTTOM_BUTTON = "bottomButton"
        private const val ARG_BOTTOM_BUTTON_LISTENER = "bottomButtonListener"
        private const val ARG_POSITIVE_BUTTON = "positive"
        private const val ARG_NEGATIVE_BUTTON = "negative"
        private const val ARG_SHOW_LISTENER = "showListener"
        private const val ARG_CANCEL_LISTENER = "cancelListener"
        private const val ARG_DISMISS_LISTENER = "dismissListener"
        private const val ARG_POSITIVE_BUTTON_LISTENER = "positiveListener"
        private const val ARG_NEGATIVE_BUTTON_LISTENER = "negativeListener"
        private const val ARG_ITEMS_LISTENER = "itemsListener"
        private const val ARG_KEY_LISTENER = "keyListener"
        private const val ARG_CONFIG_CHANGE_LISTENER = "configChangeListener"

        private const val ARG_ALPHA_BODY = "alpha_body"

        /**
         * Prefixes shared by putArgument and findListenerByTag; the view suffix is parsed with
         * toInt.
         */
        private const val TAG_ACTIVITY = "activity"
        private const val TAG_FRAGMENT = "fragment:"
        private const val TAG_VIEW = "view:"

        private const val VALUE_DIALOG_TYPE_MESSAGE = 1
        private const val VALUE_DIALOG_TYPE_LIST = 2
        private const val VALUE_DIALOG_TYPE_CHECK_LIST = 4
        private const val VALUE_DIALOG_TYPE_CUSTOM = 3
        private const val VALUE_DIALOG_TYPE_CALENDAR = 5
        private const val VALUE_DIALOG_TYPE_FROM_TO_DATE = 6

        /**
         * VALUE_TRUE and VALUE_FALSE are both non-zero, so an absent Bundle int (0) stays distinct
         * from an explicit false. VALUE_NULL and VALUE_INT_DEFAULT both use that 0 to mean not
         * set.
         */
        private const val VALUE_NULL = 0
        private const val VALUE_TRUE = 1
        private const val VALUE_FALSE = 2
        private const val VALUE_INT_DEFAULT = 0
    }
}
