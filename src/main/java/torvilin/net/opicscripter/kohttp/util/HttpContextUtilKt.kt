@file:JvmName("HttpContextUtilKt")

package torvilin.net.opicscripter.kohttp.util

import torvilin.net.opicscripter.kohttp.dsl.context.HttpContext
import torvilin.net.opicscripter.kohttp.dsl.context.HttpDeleteContext
import torvilin.net.opicscripter.kohttp.dsl.context.HttpGetContext
import torvilin.net.opicscripter.kohttp.dsl.context.HttpHeadContext
import torvilin.net.opicscripter.kohttp.dsl.context.HttpPatchContext
import torvilin.net.opicscripter.kohttp.dsl.context.HttpPostContext
import torvilin.net.opicscripter.kohttp.dsl.context.HttpPutContext
import torvilin.net.opicscripter.kohttp.dsl.context.Method

/**
 * The when is used as an expression, so it must cover every Method; adding a constant will not
 * compile until it gets a context here.
 */
fun Method.makeHttpContext(): HttpContext {
    return when(this) {
        Method.GET -> HttpGetContext()
        Method.POST -> HttpPostContext()
        Method.PUT -> HttpPutContext()
        Method.DELETE -> HttpDeleteContext()
        Method.PATCH -> HttpPatchContext()
        Method.HEAD -> HttpHeadContext()
    }
}
