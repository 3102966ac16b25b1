/*
 * Immutable value pairing a result string with an integer version.
 */
package torvilin.net.opicscripter.firebase.model

data class ResVersion (
    val result: String,
    val version: Int
)
