package torvilin.net.opicscripter.util

enum class IntentExtrasEnum {
    pId,    //problem id
    scriptId
}
