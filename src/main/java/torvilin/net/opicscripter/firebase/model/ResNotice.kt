/*
 * Immutable value pairing a result string with a single NoticeDto.
 */
package torvilin.net.opicscripter.firebase.model

import torvilin.net.opicscripter.db.entity.NoticeDto

data class ResNotice (
    val result: String,
    val notice: NoticeDto
)
