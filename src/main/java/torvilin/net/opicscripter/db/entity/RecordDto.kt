/*
 * Room entity storing a recording path for a script id in column pid.
 */
package torvilin.net.opicscripter.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * [ScriptDto]과 연결 된 Dto
 */
@Entity
data class RecordDto(
    @ColumnInfo(name = "pid")
    var script_id: Long,

    @ColumnInfo(name = "record")
    var record_path : String?
) {
    /**
     * Nothing makes pid unique, so one script can have several records.
     */
    @PrimaryKey(autoGenerate = true)
    var id = 0L
}
