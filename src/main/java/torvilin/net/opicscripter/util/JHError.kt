/*
 * Lists app error kinds, each with a numeric code and a short text label. print formats both, so
 * NETWORK_TIMEOUT gives "Code: 1 Decriptio: timeout".
 */
package torvilin.net.opicscripter.util

enum class JHError(
        val code: Int,
        val description: String
) {
    GENERAL(0, "general"),
    NETWORK_TIMEOUT(1, "timeout"),
    NETWORK_NOT_CONNECTED(2, "network_not_connected"),
    NETWORK_INVALID_TOKEN(3, "invalid_token"),


    // 100 : server network problem
    NETWORK_HTTP_ERROR(100, "http_unknown_error"),
    NETWORK_NO_DATA(102, "no_data"),
    NETWORK_PARSING_ERROR(103, "parsing_error"),
    NETWORK_TUTK_UID_ERROR(104, "tutk_uid_null"),


    // 4xx : http
    NETWORK_UNAUTHORIZED(401, "unauthorized"),
    NETWORK_FAIL_TO_LOGIN(490, "fail_to_login");


    fun print() : String {
        return StringBuilder().run {
            append("Code: ")
            append(code)
            append(" Decriptio: ")
            append(description)
        }.toString()
    }

}
