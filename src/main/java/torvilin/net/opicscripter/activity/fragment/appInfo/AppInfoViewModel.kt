/*
 * Fetches the app list once per view model and exposes it as LiveData. The first call to
 * getResponseLiveData runs the lazy initializer, which creates the LiveData and starts
 * appInfoRequest on viewModelScope. Later calls return the same object and start no new request.
 * The request runs on the IO dispatcher, parses the JSON reply, drops this app's own entry and
 * posts the rest.
 */
package torvilin.net.opicscripter.activity.fragment.appInfo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson

import torvilin.net.opicscripter.application.JHApplication
import io.github.rybalkinsd.kohttp.dsl.httpGet
import io.github.rybalkinsd.kohttp.ext.url

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppInfoViewModel : ViewModel() {

    /**
     * Read once per view model; setting the opic.app_info_url system property replaces the
     * built-in address.
     */
    val APP_INFO_URL: String = System.getProperty("opic.app_info_url", "https://appinfo.example/app/app_info.php")

    /**
     * Renames the delegate's JVM getter so it does not clash with getResponseLiveData.
     */
    @get:JvmName("lazyResponseLiveData")
    private val responseLiveData by lazy {
        MutableLiveData<ViewResponse>().also {
            appInfoRequest(it)
        }
    }

    fun getResponseLiveData() = responseLiveData

    private fun appInfoRequest(responseLiveData : MutableLiveData<ViewResponse>){

        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                httpGet {
                    url(APP_INFO_URL)
                }.use {
                    try {
                        if(it.isSuccessful){

                            val app_list = arrayListOf<AppInfo>()

                            val json = JSONObject(it.body?.string())
                            val result = json.getString("result")

                            if(result == "success"){
                                // app_info is read as a string and parsed again, so it must hold a
                                // JSON array.
                                val app_array = JSONArray(json.getString("app_info"))

                                for(i in 0 until app_array.length()){
                                    val json_app_info = app_array.getJSONObject(i).toString()
                                    // Gson matches JSON keys to the AppInfo property names
                                    // exactly.
                                    val appInfo : AppInfo = Gson().fromJson(json_app_info, AppInfo::class.java)

                                    // Leave out this app itself
                                    if(JHApplication.context.packageName != appInfo.app_package)
                                        // Example: a reply with three entries, one carrying this
                                        // app's package, posts a list of two.
                                        app_list.add(appInfo)
                                }
                                // postValue is required because this code runs on an IO thread,
                                // not the main thread.
                                responseLiveData.postValue(ViewResponse(app_list))
                            }else{
                                responseLiveData.postValue(ViewResponse(arrayListOf<AppInfo>()))
                            }

                        }else{
                            // An HTTP error status, like a result other than success or a JSON
                            // parse error, posts an empty list rather than nothing.
                            responseLiveData.postValue(ViewResponse(arrayListOf<AppInfo>()))
                        }
                    }
                    catch (e : JSONException){
                        responseLiveData.postValue(ViewResponse(arrayListOf<AppInfo>()))
                    }
                }
                } catch (e : IOException) {
                    // No connection or a timeout also ends in an empty list.
                    responseLiveData.postValue(ViewResponse(arrayListOf<AppInfo>()))
                }
            }
        }
    }
}
