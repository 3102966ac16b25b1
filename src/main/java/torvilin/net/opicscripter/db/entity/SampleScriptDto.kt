/*
 * Room entity for a sample script: a sentence and its translation tied to a problem id in column
 * pid.
 */
package torvilin.net.opicscripter.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class SampleScriptDto(
    @ColumnInfo(name = "pid")
    var problem_id: Long,

    @ColumnInfo(name = "sentence")
    var sentence: String?,

    @ColumnInfo(name = "translation")
    var translation: String?
)
{
    /**
     * Generated row key; pid has no unique constraint, so one problem may have many samples.
     */
    @PrimaryKey(autoGenerate = true)
    var id = 0L
}
