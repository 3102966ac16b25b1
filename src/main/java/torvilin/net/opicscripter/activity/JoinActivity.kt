/*
 * Shows the activity_join layout; BaseActivity's setContentView override also puts the shared font
 * on its text views.
 */
package torvilin.net.opicscripter.activity

import android.os.Bundle

import torvilin.net.opicscripter.R

import kotlinx.coroutines.CoroutineScope

class JoinActivity : BaseActivity(),CoroutineScope{

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join)
    }
    
}
