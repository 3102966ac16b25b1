// Stand-in for the AdFit ad SDK's banner listener (ad services are not rebuilt here).
package com.kakao.adfit.ads

interface AdListener {
    fun onAdLoaded()
    fun onAdFailed(code: Int)
    fun onAdClicked()
}
