/*
 * Writes a request body into an in-memory buffer, decodes it as UTF-8 and passes that text to
 * transform.
 */
package torvilin.net.opicscripter.kohttp.util

import okhttp3.RequestBody
import okio.Buffer

inline fun <T> RequestBody.flatMap(crossinline transform: (String) -> T): T {
    val str = Buffer().use {
        this.writeTo(it)
        it.readUtf8()
    }
    return transform(str)
}
