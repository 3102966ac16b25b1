/*
 * Room entity holding one integer version under a manually set _id, both defaulting to zero.
 */
package torvilin.net.opicscripter.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class FirebaseVersionDto(
    @PrimaryKey
    var _id: Int = 0,

    @ColumnInfo(name = "version")
    var version: Int = 0
)
