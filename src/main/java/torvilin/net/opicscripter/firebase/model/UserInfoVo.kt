/*
 * Immutable value of six user fields with generated equality and copy.
 */
package torvilin.net.opicscripter.firebase.model

data class UserInfoVo (
    val email: String,
    val grade: String,
    val nicname: String,
    val sex: String,
    val uid: String,
    val inputScriptCount: Int
)
