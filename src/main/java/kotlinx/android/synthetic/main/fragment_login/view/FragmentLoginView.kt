/*
 * Exposes the login screen's widgets as extension properties on View. Each getter calls
 * findViewById on its receiver at every access and caches nothing, so each read searches that
 * receiver's subtree again.
 */
package kotlinx.android.synthetic.main.fragment_login.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import torvilin.net.opicscripter.R
import torvilin.net.opicscripter.activity.widget.PasswordEditText

// Views of fragment_login, read as properties of the inflated view.
val View.scrollView: NestedScrollView get() = findViewById(R.id.scrollView)
val View.logo: ImageView get() = findViewById(R.id.logo)
val View.clLoginForm: LinearLayout get() = findViewById(R.id.clLoginForm)
val View.evEmail: EditText get() = findViewById(R.id.evEmail)
/**
 * The widget with this id must be a PasswordEditText; any other view type makes this getter fail
 * with a cast error.
 */
val View.evPassword: PasswordEditText get() = findViewById(R.id.evPassword)
val View.btnLogin: Button get() = findViewById(R.id.btnLogin)
val View.btnJoin: Button get() = findViewById(R.id.btnJoin)
val View.btnLogout: Button get() = findViewById(R.id.btnLogout)
val View.clLogined: LinearLayout get() = findViewById(R.id.clLogined)
