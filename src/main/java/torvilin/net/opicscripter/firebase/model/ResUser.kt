/*
 * Pairs a result string with one UserInfoVo of user fields.
 */
package torvilin.net.opicscripter.firebase.model

data class ResUser (
    val result: String,
    val userInfo: UserInfoVo
)
