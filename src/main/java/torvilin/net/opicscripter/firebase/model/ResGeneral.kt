/*
 * Immutable value pairing a result string with an error message string.
 */
package torvilin.net.opicscripter.firebase.model

data class ResGeneral (
    val result: String,
    val error: String
)
