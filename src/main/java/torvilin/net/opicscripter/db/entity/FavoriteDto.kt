/*
 * Room entity recording a favorite problem id in column pid.
 */
package torvilin.net.opicscripter.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class FavoriteDto(

    @ColumnInfo(name = "pid")
    var problem_id: Long
)
{
    /**
     * While left at 0, Room assigns this key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id = 0L
}
