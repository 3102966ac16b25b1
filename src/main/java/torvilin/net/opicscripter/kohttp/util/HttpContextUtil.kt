/*
 * Maps a kohttp Method to a new, empty request context of the matching verb, so the caller can
 * choose the verb at run time.
 */
package torvilin.net.opicscripter.kohttp.util

import io.github.rybalkinsd.kohttp.dsl.context.HttpContext
import io.github.rybalkinsd.kohttp.dsl.context.HttpDeleteContext
import io.github.rybalkinsd.kohttp.dsl.context.HttpGetContext
import io.github.rybalkinsd.kohttp.dsl.context.HttpHeadContext
import io.github.rybalkinsd.kohttp.dsl.context.HttpPatchContext
import io.github.rybalkinsd.kohttp.dsl.context.HttpPostContext
import io.github.rybalkinsd.kohttp.dsl.context.HttpPutContext
import io.github.rybalkinsd.kohttp.dsl.context.Method

fun Method.makeHttpContext(): HttpContext {
    // The when is an exhaustive expression over the enum, so a Method constant with no branch here
    // stops compilation instead of failing at run time.
    return when(this) {
        Method.GET -> HttpGetContext()
        Method.POST -> HttpPostContext()
        Method.PUT -> HttpPutContext()
        Method.DELETE -> HttpDeleteContext()
        Method.PATCH -> HttpPatchContext()
        Method.HEAD -> HttpHeadContext()
    }
}
