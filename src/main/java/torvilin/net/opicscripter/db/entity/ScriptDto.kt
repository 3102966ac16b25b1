/*
 * Room entity for a user script sentence and translation under a pid, shaped like SampleScriptDto
 * but stored separately.
 */
package torvilin.net.opicscripter.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ScriptDto(
    @ColumnInfo(name = "pid")
    var pid: Long,

    @ColumnInfo(name = "sentence")
    var sentence: String?,

    @ColumnInfo(name = "translation")
    var translation: String?
)
{
    /**
     * Room generates this key on insert while it is 0.
     */
    @PrimaryKey(autoGenerate = true)
    var id = 0L
}
