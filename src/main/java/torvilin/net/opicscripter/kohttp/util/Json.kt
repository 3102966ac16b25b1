/*
 * Builds a JSON object string by hand. Each `to` overload turns its value into JSON text when it
 * is called and stores that text with its key, in call order. toString then joins the pairs into
 * {...}. Nesting works because a Json placed inside another writes its own object text through
 * toString.
 */
package torvilin.net.opicscripter.kohttp.util

import org.json.JSONObject

class Json {
    private val elements: MutableList<Pair<String,String>> = mutableListOf()

    /**
     * Returns a fresh Json built by init and adds nothing to this one; use the result as the value
     * of a `to` to nest it.
     */
    fun json(init: Json.() -> Unit): Json {
        return Json().apply(init)
    }

    infix fun String.to(obj: List<*>) {
        val s = obj
            .joinToString(separator = ",", prefix = "[", postfix = "]") {
                // Numbers, Booleans, nested Json and null are written bare, and anything else is
                // quoted and escaped via toString(), e.g. listOf("a", 1, null) gives ["a",1,null].
                when {
                    it == null -> "null"
                    it is Number || it is Json || it is Boolean -> it.toString()
                    else -> JSONObject.quote(it.toString())
                }
            }
        elements.add(Pair(this, s))
    }

    infix fun String.to(str: String?) {
        if(str != null)
            elements.add(Pair(this, JSONObject.quote(str)))
        else
            elements.add(Pair(this, "null"))
    }

    /**
     * A null Number, Json or Boolean becomes the literal null through Kotlin's toString() on a
     * nullable receiver, so "a" to (null as Int?) stores "a":null.
     */
    infix fun String.to(num: Number?) {
        elements.add(Pair(this, num.toString()))
    }

    infix fun String.to(json: Json?) {
        elements.add(Pair(this, json.toString()))
    }

    infix fun String.to(bool: Boolean?) {
        elements.add(Pair(this, bool.toString()))
    }

    /**
     * Each key is wrapped in quotes, and a repeated key is written twice: "a" to 1 then "a" to 2
     * gives {"a":1,"a":2}.
     */
    override fun toString(): String {
        return elements.joinToString(separator = ",", prefix = "{", postfix = "}") {
            "\"${it.first}\":${it.second}"
        }
    }
}

fun json(init: Json.() -> Unit): String {
    return Json().apply(init).toString()
}
