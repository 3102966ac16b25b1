// Stand-in for the AdFit ad SDK's banner view (ad services are not rebuilt here): a plain
// placeholder banner whose loadAd reports "loaded" to its listener, posted on the view's thread.
package com.kakao.adfit.ads.ba

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.kakao.adfit.ads.AdListener

class BannerAdView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private var listener: AdListener? = null

    init {
        text = "AdFit banner"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.rgb(255, 220, 0))
        setTextColor(Color.BLACK)
    }

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    fun loadAd() {
        post { listener?.onAdLoaded() }
    }

    fun resume() {}
    fun pause() {}
    fun destroy() {}
}
