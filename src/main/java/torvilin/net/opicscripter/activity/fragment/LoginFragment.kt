/*
 * Runs the login screen: it signs a user in with Firebase email and password, refreshes the ID
 * token, fetches the app's own profile and switches the layout between the login form and the
 * logged-in view. A click flows from input checks to Firebase sign-in, then a forced token refresh
 * stored in JHSharedPreference, then HttpService.checkUserInfo, and ends in setUser and updateUI.
 * onResume keeps the layout in step with the Firebase session and the stored profile by comparing
 * emails. The focus flags are shared with a global-layout keyboard detector, which scrolls the
 * focused field into view when the keyboard opens.
 */
package torvilin.net.opicscripter.activity.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.common.util.Strings
import com.google.firebase.auth.FirebaseAuth

import torvilin.net.opicscripter.R
import torvilin.net.opicscripter.activity.JoinActivity
import torvilin.net.opicscripter.activity.widget.PasswordEditText
import torvilin.net.opicscripter.firebase.HttpService
import torvilin.net.opicscripter.firebase.model.UserInfoVo
import torvilin.net.opicscripter.util.JHSharedPreference
import torvilin.net.opicscripter.util.LOG
import torvilin.net.opicscripter.util.OnKeyboardVisibilityListener
import torvilin.net.opicscripter.util.nestedScrollToView

import kotlinx.android.synthetic.main.fragment_login.view.*

import java.util.Timer
import java.util.TimerTask

class LoginFragment() : BaseFragment(), OnKeyboardVisibilityListener {
    /**
     * Assigned in onCreateView; updateUI, onKeyboardVisibilityChanged and the layout listener all
     * read it, so none may run before onCreateView.
     */
    lateinit var v: View
    lateinit var mAuth: FirebaseAuth
    lateinit var imm : InputMethodManager
    /**
     * Kept up to date by the focus listeners below and read when the keyboard opens to choose
     * which field to scroll to.
     */
    var isEmailFocus = false
    var isPasswordFocus = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_login, container, false)
        setGlobalFont(v)
        mAuth = FirebaseAuth.getInstance()
        // If the fragment has no context here, the cast of null to a non-null type throws.
        imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        v.btnLogin.setOnClickListener {
            val password = v.evPassword.text.toString()
            val id = v.evEmail.text.toString()
            // Blank or whitespace-only input stops here before any network call, but non-blank
            // values are sent untrimmed.
            if (Strings.isEmptyOrWhitespace(id) || Strings.isEmptyOrWhitespace(password)) {
                showToast("아이디 또는 패스워드를 입력하세요.")
                return@setOnClickListener
            }

            // The loading dialog opened here is closed in each of the four outcome branches below.
            showDialogLoading()
            mAuth.signInWithEmailAndPassword(id, password).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val currentUser = FirebaseAuth.getInstance().currentUser
                    // Passing true forces a token refresh. The profile lookup runs only if that
                    // refresh succeeds; a failed refresh ends like a failed sign-in.
                    val tokenTask = currentUser?.getIdToken(true)
                    tokenTask?.addOnSuccessListener { result ->
                        val fbToken = result.token ?: ""
                        JHSharedPreference.token = fbToken
                        // The first lambda handles a found profile and the second handles any
                        // lookup failure, which returns the screen to the login form.
                        HttpService.checkUserInfo({ userInfo ->
                            setUser(userInfo)
                            updateUI(userInfo)
                            hideDialogLoading()

                            // Hide the keyboard shortly after the logged-in layout is shown; the
                            // timer's thread ends with its one task.
                            val timer = Timer()
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    imm.hideSoftInputFromWindow(v.evPassword.windowToken, 0)
                                    timer.cancel()
                                }
                            }, 100)

                        }, {

                            updateUI(null)
                            showToast("인증에 실패하였습니다.")
                            hideDialogLoading()
                        })
                    }?.addOnFailureListener {
                        showToast("인증에 실패하였습니다.")
                        updateUI(null)
                        hideDialogLoading()
                    }
                } else {
                    showToast("인증에 실패하였습니다.")
                    updateUI(null)
                    hideDialogLoading()
                }
            }
        }

        v.findViewById<EditText>(R.id.evEmail).setOnFocusChangeListener { _, hasFocus ->
            isEmailFocus = (hasFocus)
        }

        v.findViewById<PasswordEditText>(R.id.evPassword).setOnFocusChangeListener { _, hasFocus ->
            isPasswordFocus = (hasFocus)
        }

        // The focus listeners only fire on later changes, so the flags start from the fields'
        // current focus.
        isEmailFocus = v.findViewById<EditText>(R.id.evEmail).hasFocus()
        isPasswordFocus = v.findViewById<PasswordEditText>(R.id.evPassword).hasFocus()





        // Logging out clears both inputs and the stored profile, so onResume will not restore the
        // logged-in layout.
        v.btnLogout.setOnClickListener {
            mAuth.signOut()
            v.evEmail.setText("")
            v.evPassword.setText("")
            JHSharedPreference.currentUser = null
            updateUI(null)
        }

        v.btnJoin.setOnClickListener {
            var intent = Intent(context, JoinActivity::class.java)
            startActivity(intent)
        }
        setKeyboardVisibilityListener(this)

        return v
    }

    /**
     * Only the keyboard opening triggers a scroll; if both flags were set, the email field would
     * win.
     */
    override fun onKeyboardVisibilityChanged(visible: Boolean) {
        if (visible) {
            if (isEmailFocus) {
                nestedScrollToView(v.evEmail, v.scrollView, 0)

            } else if (isPasswordFocus) {
                nestedScrollToView(v.evPassword, v.scrollView, 0)
            }
        }
    }

    public fun setUser(userInfo: UserInfoVo) {
        JHSharedPreference.currentUser = userInfo
    }

    override fun onResume() {
        super.onResume()
        // Check if user is signed in (non-null) and update UI accordingly.
        val currentUser = FirebaseAuth.getInstance().currentUser

        if (currentUser != null) {
            var isExist = currentUser.email.equals(JHSharedPreference.currentUser?.email)
            if (isExist) {
                updateUI(JHSharedPreference.currentUser)
            } else {
                mAuth.signOut()
                updateUI(null)
            }
        } else {
            updateUI(null)
            mAuth.signOut()
        }

    }

    /**
     * A non-null profile hides the form and join button and shows logout and the logged-in panel;
     * null reverses all four.
     */
    fun updateUI(currentUser: UserInfoVo?) {

        if (currentUser != null) {
            v.clLoginForm.visibility = View.GONE
            v.btnJoin.visibility = View.GONE
            v.btnLogout.visibility = View.VISIBLE
            v.clLogined.visibility = View.VISIBLE

            // Any value other than exactly "male", including null, shows the woman image.
            if (currentUser.sex == "male") {
                v.logo.setImageResource(R.drawable.man)
            } else {
                v.logo.setImageResource(R.drawable.woman)
            }
        } else {
            v.clLoginForm.visibility = View.VISIBLE
            v.btnJoin.visibility = View.VISIBLE
            v.btnLogout.visibility = View.GONE
            v.clLogined.visibility = View.GONE
            v.logo.setImageResource(R.mipmap.script)

        }
    }

    private fun setKeyboardVisibilityListener(onKeyboardVisibilityListener: OnKeyboardVisibilityListener) {
        // The keyboard is detected by measuring the first child of the root layout and its
        // window's visible frame.
        val parentView = v.findViewById<ConstraintLayout>(R.id.root).getChildAt(0)
        parentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            private val defaultKeyboardHeightDP = 100
            // The threshold is 100dp, plus 48dp on Lollipop and later; 148dp at density 3.0
            // becomes 444px after the conversion below.
            private val EstimatedKeyboardDP = defaultKeyboardHeightDP + if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 48 else 0

            private val rect = Rect()

            private var alreadyOpen = false

            override fun onGlobalLayout() {
                val estimatedKeyboardHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP.toFloat(), parentView.resources.displayMetrics).toInt()
                parentView.getWindowVisibleDisplayFrame(rect)
                // Heights are in pixels: a root view 2000px tall with a visible frame 1200px tall
                // gives 800, which is at least 444, so the keyboard counts as shown.
                val heightDiff = parentView.rootView.height - (rect.bottom - rect.top)
                val isShown = heightDiff >= estimatedKeyboardHeight

                // Layout passes that leave the state unchanged are ignored, so the callback fires
                // only when the keyboard opens or closes.
                if (isShown == alreadyOpen) {
                    LOG.i("Keyboard state", "Ignoring global layout change...")
                    return
                }
                alreadyOpen = isShown
                onKeyboardVisibilityListener.onKeyboardVisibilityChanged(isShown)
            }
        })
    }


}
