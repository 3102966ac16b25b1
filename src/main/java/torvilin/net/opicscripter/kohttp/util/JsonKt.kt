@file:JvmName("JsonKt")

package torvilin.net.opicscripter.kohttp.util

/**
 * Returns the serialized text rather than the Json object.
 */
fun json(init: Json.() -> Unit): String {
    val json = Json().apply(init)
    return json.toString()
}
