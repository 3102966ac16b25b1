// Stand-in for the AdMob SDK's banner view (ad services are not rebuilt here): a plain placeholder
// banner whose loadAd reports "loaded" to its listener, posted on the view's thread.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class AdView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private var listener: AdListener? = null

    init {
        text = "AdMob banner"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.rgb(30, 110, 230))
        setTextColor(Color.WHITE)
    }

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        post { listener?.onAdLoaded() }
    }

    fun resume() {}
    fun pause() {}
    fun destroy() {}
}
