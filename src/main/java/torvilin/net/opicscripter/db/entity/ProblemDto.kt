/*
 * Room entity for a problem: its np_id, category, career, sentence, translation and a randomNumber
 * column.
 */
package torvilin.net.opicscripter.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ProblemDto (
    @ColumnInfo(name = "np_id")
    var problemId: Long = 0,
    @ColumnInfo(name = "category")
    var category: String? = null,
    @ColumnInfo(name = "career")
    var career: String? = null,
    @ColumnInfo(name = "sentence")
    var sentence: String? = null,
    @ColumnInfo(name = "translation")
    var translation: String? = null,
    var randomNumber: Int = 0
)
{
    /**
     * This row key is separate from problemId and is generated by Room on insert while 0;
     * randomNumber has no ColumnInfo, so its column keeps the field name.
     */
    @PrimaryKey(autoGenerate = true)
    var id : Long = 0
}
