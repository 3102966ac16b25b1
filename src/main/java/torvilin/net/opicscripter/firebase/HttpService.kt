package torvilin.net.opicscripter.firebase

import com.google.gson.Gson
import torvilin.net.opicscripter.db.entity.NoticeDto
import torvilin.net.opicscripter.db.entity.ProblemDto
import torvilin.net.opicscripter.firebase.model.ResNotice
import torvilin.net.opicscripter.firebase.model.ResProblem
import torvilin.net.opicscripter.firebase.model.ResVersion
import torvilin.net.opicscripter.firebase.model.UserInfoVo
import torvilin.net.opicscripter.kohttp.dsl.httpGet
import torvilin.net.opicscripter.kohttp.ext.url
import torvilin.net.opicscripter.util.JHConstant
import torvilin.net.opicscripter.util.JHError
import torvilin.net.opicscripter.util.LOG
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object HttpService {
    suspend fun checkNotice(): NoticeDto {
        return withContext(Dispatchers.IO) {
            httpGet {
                url("${JHConstant.REST_API_URL}notice?package=opic")
            }.use {
                // The body is read inside use, before the response is closed, so it can still be
                // consumed on the non-success path.
                val json = it.body?.string()
                if (it.isSuccessful) {
                    Gson().fromJson(json, ResNotice::class.java).notice
                } else {
                    // A failed request yields a default notice instead of an error.
                    NoticeDto()
                }
            }
        }
    }

    suspend fun getProblemData(startId: Long, limit: Int): ArrayList<ProblemDto> {
        // A non-zero start id is the last one already fetched, so begin after it
        val sId = if (startId == 0L) startId else startId + 1
        return withContext(Dispatchers.IO) {
            httpGet {
                url("${JHConstant.REST_API_URL}script")
                header {
                    // Paging values go in request headers, not the query string; after id 40 the
                    // header carries start_id 41, while 0 stays 0.
                    to("start_id", sId.toString())
                    to("limit", limit.toString())
                }
            }.use {
                val json = it.body?.string()
                LOG.d("result :", json)
                if (it.isSuccessful) {
                    Gson().fromJson(json, ResProblem::class.java).problem
                } else {
                    // A failed request returns an empty list rather than throwing.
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
                    // A failed request reports version 0, so callers cannot tell it apart from a
                    // real version 0.
                    0
                }
            }
        }
    }

    fun checkUserInfo(onSuccess:(UserInfoVo) -> Unit, onError:(JHError) -> Unit) {

    }

    suspend fun inputProblem(problem :String, problemId:Int, onSuccess:()->Unit, onError:(JHError)->Unit) {
    }

}
