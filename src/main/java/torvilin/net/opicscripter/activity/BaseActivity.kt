/*
 * Gives the activities that extend it a shared font, loading and notice dialogs, toast and
 * keyboard helpers, a coroutine scope and a banner ad fallback. The setContentView override loads
 * the font once and walks the new view tree to put it on each TextView. The dialogs are
 * AlertDialogFragments that call back into this activity: getView picks a layout by fragment tag,
 * and onPositiveClick handles the notice tag. onCreate must run before any show helper, because it
 * sets the lateinit listener and context fields those helpers read.
 */
package torvilin.net.opicscripter.activity

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.kakao.adfit.ads.AdListener
import com.kakao.adfit.ads.ba.BannerAdView

import telmelix.net.talkenglish.activity.widget.popupdialog.AlertDialogFragment

import torvilin.net.opicscripter.R
import torvilin.net.opicscripter.activity.widget.HelpDialog
import torvilin.net.opicscripter.db.entity.NoticeDto
import torvilin.net.opicscripter.util.JHSharedPreference
import torvilin.net.opicscripter.util.LOG

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

open class BaseActivity : AppCompatActivity(), AlertDialogFragment.GetViewListener, AlertDialogFragment.OnPositiveClickListener,CoroutineScope{

    /**
     * Work runs on the main thread under a SupervisorJob, so one failing child coroutine does not
     * cancel its siblings.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private val TAG = BaseActivity::class.java.simpleName
    private val HANDLER_PROGRESS_SHOW = 299
    private val HANDLER_PROGRESS_DISMISS = 399
    private val HANDLER_PROGRESS_EXIT = 499
    private val DIALOG_TAG_DOWN_LOADING = "down_loading"
    private val DIALOG_TAG_LOADING = "loading"
    private val DIALOG_TAG_NOTICE = "dialog_tag_notice"
    /**
     * Each show call replaces the stored dialog, so a later hide dismisses only the most recent
     * one.
     */
    private lateinit var mDialogDownLoading: AlertDialogFragment
    private lateinit var mDialogLoading: AlertDialogFragment
    private lateinit var mAlertGetViewListener: AlertDialogFragment.GetViewListener
    private lateinit var mAlertOnPositiveClickListener: AlertDialogFragment.OnPositiveClickListener
    private lateinit var mContext:Context
    private var mTypeface: Typeface? = null
    private var mTypefaceDSEG: Typeface? = null
    private var mTypefaceDSEGBold: Typeface? = null
    var mAlertDialog: AlertDialog? = null
    /**
     * Set once AdMob fails to load and never cleared here, so the fallback between networks ends
     * after one round.
     */
    private var mAdMobFailed = false
    private val job: CompletableJob = SupervisorJob()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAlertGetViewListener = this
        mAlertOnPositiveClickListener = this
        mContext = this
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // The font asset is read only once per activity instance; later setContentView calls reuse
        // it.
        if (mTypeface == null){
            mTypeface = Typeface.createFromAsset(assets,"font.ttf.mp3")
        }
        // If the layout has no view with this id, or it is not a ViewGroup, the safe cast gives
        // null and no font is applied.
        setGlobalFont(findViewById<View>(R.id.content) as? ViewGroup)
    }

    /**
     * Depth-first walk that sets the font on every TextView, including subclasses such as Button
     * and EditText, and recurses into nested groups. Views added after this call are not touched.
     */
    fun setGlobalFont(root: ViewGroup?) {
        if (root != null) {
            val childCount = root.childCount
            for (i in 0 until childCount) {
                val child = root.getChildAt(i)
                if (child is TextView)
                    (child).typeface = mTypeface
                else if (child is ViewGroup)
                    setGlobalFont(child)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels only the children, so coroutines started from this scope stop while the job
        // itself stays active.
        coroutineContext.cancelChildren()
    }

    /**
     * Called by the custom-view dialogs built in the show helpers; the fragment tag given to
     * show() decides which layout is inflated.
     */
    override fun getView(dialog: AlertDialogFragment): View {
        val inflator : LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var view :View? = null
        when{
            dialog.tag.equals(DIALOG_TAG_DOWN_LOADING)->{
                // The throwaway LinearLayout parent with attachToRoot false lets the root's layout
                // params be resolved without attaching the view anywhere.
                view = inflator.inflate(R.layout.popup_down_loading, LinearLayout(this),false)
            }
            dialog.tag.equals(DIALOG_TAG_LOADING)->{
                view = inflator.inflate(R.layout.popup_loading, LinearLayout(this),false)
            }
        }
        return view ?: getView(dialog)
    }

    /**
     * Reached from the OK button set up in showDialogNotice; after the notice closes, the help
     * dialog follows only when the stored preference asks for it.
     */
    override fun onPositiveClick(dialog: AlertDialogFragment) {
        when {
            dialog.tag.equals(DIALOG_TAG_NOTICE) -> {
                dialog.dismiss()
                if (JHSharedPreference.showHelp) showHelp()
            }
        }
    }

    fun showHelp(){
        val helpDialog : HelpDialog = HelpDialog(this)
        helpDialog.show()
    }

    fun showDialogNotice(data:NoticeDto){
        LOG.d("SHOW DIALOG",data.message)
        var popupAlertDialog : AlertDialogFragment = AlertDialogFragment.createMessageDialog(this).setMessage(data.message).setTitle(data.title).setPositiveButton("OK",this).setBackgroundDim(true).setCanceledOnTouchOutside(false).build()
        popupAlertDialog.show(supportFragmentManager,DIALOG_TAG_NOTICE)
    }

    fun hideDialogDownLoading(){
        // The isInitialized check makes a hide before any show a no-op instead of throwing.
        if (this::mDialogDownLoading.isInitialized) mDialogDownLoading.dismiss()
    }

    fun hideDialogLoading(){
        if (this::mDialogLoading.isInitialized) mDialogLoading.dismiss()
    }

    fun showDialogDownLoading() {
        // setView passes this activity, so the dialog's content comes from getView using
        // DIALOG_TAG_DOWN_LOADING.
        mDialogDownLoading = AlertDialogFragment.createCustomViewDialog(mContext).setView(mAlertGetViewListener).setBackgroundDim(false).setCanceledOnTouchOutside(false).build()
        mDialogDownLoading.show(supportFragmentManager, DIALOG_TAG_DOWN_LOADING)
    }

    fun showDialogLoading() {
        mDialogLoading = AlertDialogFragment.createCustomViewDialog(mContext).setView(mAlertGetViewListener).setBackgroundDim(false).setCanceledOnTouchOutside(false).build()
        mDialogLoading.show(supportFragmentManager, DIALOG_TAG_LOADING)
    }

    fun showToast(msg: String) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
    }

    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    fun showKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The view argument is not used; the request goes to the input method for whatever view
        // has focus.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * AdFit loads first. When either network fails, it is hidden and the other one is shown and
     * loaded, except that AdFit failing after AdMob has failed too asks AdMob no more.
     */
    fun initAdFit() {
        findViewById<BannerAdView>(R.id.adView_adam).setAdListener(object : AdListener{
            override fun onAdLoaded() {
                Log.d(TAG, "onAdLoaded")
                // A loaded AdFit banner hides the AdMob view so only one banner shows at a time.
                findViewById<AdView>(R.id.mAdView).visibility = View.GONE
                findViewById<BannerAdView>(R.id.adView_adam).visibility = View.VISIBLE
            }

            override fun onAdFailed(code: Int) {
                Log.d(TAG, "onAdFailed Adfit: $code")
                // Without this return the two networks could keep handing off to each other: AdFit
                // fails, AdMob loads and fails, AdFit reloads and fails, and here it stops.
                if (mAdMobFailed) return
                findViewById<AdView>(R.id.mAdView).visibility = View.VISIBLE
                findViewById<BannerAdView>(R.id.adView_adam).visibility = View.GONE
                val adRequest = AdRequest.Builder().build()
                findViewById<AdView>(R.id.mAdView).loadAd(adRequest)
            }

            override fun onAdClicked() {
                Log.d(TAG, "onAdClicked")
            }
        })

        findViewById<AdView>(R.id.mAdView).setAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdLoaded() {
                Log.d(TAG, "onAdload_admob")
                findViewById<AdView>(R.id.mAdView).visibility = View.VISIBLE
                findViewById<BannerAdView>(R.id.adView_adam).visibility = View.GONE
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Log.d(TAG, "onAdFailed admob: $errorCode")
                // Recorded before AdFit is reloaded, so the next AdFit failure sees it and stops
                // the chain.
                mAdMobFailed = true
                findViewById<AdView>(R.id.mAdView).visibility = View.GONE
                findViewById<BannerAdView>(R.id.adView_adam).visibility = View.VISIBLE
                findViewById<BannerAdView>(R.id.adView_adam).loadAd()
            }
        })
        // AdFit is always asked first; AdMob is only asked after AdFit reports a failure.
        findViewById<BannerAdView>(R.id.adView_adam).loadAd()
    }
}
