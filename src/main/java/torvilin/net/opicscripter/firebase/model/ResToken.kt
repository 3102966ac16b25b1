/*
 * Immutable value pairing a result string with a token string.
 */
package torvilin.net.opicscripter.firebase.model

data class ResToken (
    val result: String,
    val token: String
)
