/*
 * Accumulates form fields in one FormBody builder: `to` adds any value's toString(), addEncoded
 * takes already-encoded pairs, and makeBody builds the body.
 */
package torvilin.net.opicscripter.kohttp.util

import okhttp3.FormBody

class Form {
    private val bodyBuilder = FormBody.Builder()

    infix fun String.to(v: Any) {
        bodyBuilder.add(this, v.toString())
    }

    fun addEncoded(k: String, v: String) {
        bodyBuilder.addEncoded(k, v)
    }

    fun makeBody(): FormBody {
        return bodyBuilder.build()
    }
}
