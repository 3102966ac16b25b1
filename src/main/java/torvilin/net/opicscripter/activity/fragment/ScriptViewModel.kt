/*
 * Holds one ViewResponse LiveData, created on first access and kept across configuration changes.
 */
package torvilin.net.opicscripter.activity.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import torvilin.net.opicscripter.activity.fragment.appInfo.ViewResponse

class ScriptViewModel : ViewModel() {
    val responseLiveData: MutableLiveData<ViewResponse> by lazy {
        MutableLiveData<ViewResponse>()
    }
}
