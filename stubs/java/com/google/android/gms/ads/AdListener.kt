// Stand-in for the AdMob SDK's ad listener (ad services are not rebuilt here).
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}
