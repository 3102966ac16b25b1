/*
 * Room entity for a notice with a title and message.
 */
package torvilin.net.opicscripter.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The date string is the primary key, so no two notices can share a date.
 */
@Entity
data class NoticeDto(
    @PrimaryKey
    var date: String = "",
    @ColumnInfo(name = "title")
    var title: String = "",
    @ColumnInfo(name = "message")
    var message: String = ""

)
