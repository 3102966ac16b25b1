/*
 * Wraps the app's REST endpoints: each call builds an OkHttp request with the kohttp DSL against
 * JHConstant.REST_API_URL, runs it on the IO dispatcher and turns the JSON body into app types
 * with Gson. The three suspend getters answer an empty or zero value when the status is not a
 * success. checkUserInfo and inputProblem go through request instead, which sorts failures into
 * JHError values for onError and leaves the parsed result field to pick the callback.
 */
package torvilin.net.opicscripter.firebase

import com.google.gson.Gson
import torvilin.net.opicscripter.db.entity.NoticeDto
import torvilin.net.opicscripter.db.entity.ProblemDto
import torvilin.net.opicscripter.firebase.model.ResNotice
import torvilin.net.opicscripter.firebase.model.ResGeneral
import torvilin.net.opicscripter.firebase.model.ResProblem
import torvilin.net.opicscripter.firebase.model.ResUser
import torvilin.net.opicscripter.firebase.model.ResVersion
import torvilin.net.opicscripter.firebase.model.UserInfoVo
import io.github.rybalkinsd.kohttp.dsl.httpGet
import io.github.rybalkinsd.kohttp.dsl.httpPost
import io.github.rybalkinsd.kohttp.ext.url
import torvilin.net.opicscripter.util.JHConstant
import torvilin.net.opicscripter.util.JHError
import torvilin.net.opicscripter.util.JHSharedPreference
import torvilin.net.opicscripter.util.LOG
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.SocketTimeoutException

object HttpService {
    suspend fun checkNotice(): NoticeDto {
        return withContext(Dispatchers.IO) {
            httpGet {
                url("${JHConstant.REST_API_URL}notice?package=opic")
            }.use {
                // The body is read inside use, before the response is closed; a network exception
                // is not caught in this method and reaches the caller.
                val json = it.body?.string()
                if (it.isSuccessful) {
                    Gson().fromJson(json, ResNotice::class.java).notice
                } else {
                    NoticeDto()
                }
            }
        }
    }

    suspend fun getProblemData(startId: Long, limit: Int): ArrayList<ProblemDto> {
        // A non-zero start id is the last one already fetched, so begin after it
        val sId = if (startId == 0L) startId else startId + 1
        // Example: startId 41 sends start_id 42, while 0 is sent as 0. Both values travel as
        // request headers, not query parameters.
        return withContext(Dispatchers.IO) {
            httpGet {
                url("${JHConstant.REST_API_URL}script")
                header {
                    "start_id" to sId.toString()
                    "limit" to limit.toString()
                }
            }.use {
                val json = it.body?.string()
                LOG.d("result :", json)
                if (it.isSuccessful) {
                    Gson().fromJson(json, ResProblem::class.java).problem
                } else {
                    ArrayList()
                }
            }
        }
    }

    suspend fun getDbVersionData(): Int {
        return withContext(Dispatchers.IO) {
            httpGet {
                url("${JHConstant.REST_API_URL}version?package=opic")
            }.use {
                val json = it.body?.string()
                LOG.d("result :", json)
                if (it.isSuccessful) {
                    Gson().fromJson(json, ResVersion::class.java).version
                } else {
                    // Zero is what the caller gets for any non-success status, so it cannot tell
                    // that case from a real version 0.
                    0
                }
            }
        }
    }

    /**
     * Looks up the signed-in user by the ID token stored in JHSharedPreference.token. Both
     * callbacks run on the main thread.
     */
    fun checkUserInfo(onSuccess:(UserInfoVo) -> Unit, onError:(JHError) -> Unit) {
        // A new scope on the main dispatcher lets a plain, non-suspending caller start the work,
        // and request moves only the network part to IO.
        CoroutineScope(Dispatchers.Main).launch {
            val res = request(onError) {
                httpGet {
                    url("${JHConstant.REST_API_URL}user")
                    header { "token" to JHSharedPreference.token }
                }
            } ?: return@launch
            // Reaching this line means request returned a body; a null had already been reported
            // through onError.
            val user = Gson().fromJson(res, ResUser::class.java)
            // Any result other than the exact string success counts as a failed login, even when
            // the HTTP status was fine.
            if (user.result == "success") onSuccess(user.userInfo) else onError(JHError.NETWORK_FAIL_TO_LOGIN)
        }
    }

    /**
     * Posts a new problem and its number to the server. Both callbacks run on the main thread.
     */
    suspend fun inputProblem(problem :String, problemId:Int, onSuccess:()->Unit, onError:(JHError)->Unit) {
        withContext(Dispatchers.Main) {
            val res = request(onError) {
                httpPost {
                    url("${JHConstant.REST_API_URL}problem")
                    body { form { "problem" to problem; "problemId" to problemId } }
                }
            } ?: return@withContext
            // Unlike checkUserInfo, a non-success result here maps to JHError.GENERAL.
            if (Gson().fromJson(res, ResGeneral::class.java).result == "success") onSuccess() else onError(JHError.GENERAL)
        }
    }

    /**
     * Runs the call off the main thread and answers its body, or null after handing the matching
     * error to onError on the caller's thread.
     */
    private suspend fun request(onError: (JHError) -> Unit, call: () -> okhttp3.Response): String? {
        val error = try {
            val body = withContext(Dispatchers.IO) {
                // A non-success status and a missing body both become null, and use closes the
                // response either way.
                call().use { if (it.isSuccessful) it.body?.string() else null }
            }
            // This return leaves the function before onError, so onError runs only for a null body
            // or a caught exception.
            if (body != null) return body
            JHError.NETWORK_HTTP_ERROR
        } catch (e: SocketTimeoutException) {
            JHError.NETWORK_TIMEOUT
        } catch (e: IOException) {
            JHError.NETWORK_NOT_CONNECTED
        }
        onError(error)
        return null
    }

}
