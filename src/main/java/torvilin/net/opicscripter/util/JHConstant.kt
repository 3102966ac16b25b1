/*
 * Holds the log folder name and the REST base URL; a system property can override the URL.
 */
package torvilin.net.opicscripter.util

object JHConstant {
    val LOG_FOLDER_NAME = "opicscript_log"
    val REST_API_URL: String = System.getProperty("opic.rest_api_url", "https://functions.example/app/")
}
