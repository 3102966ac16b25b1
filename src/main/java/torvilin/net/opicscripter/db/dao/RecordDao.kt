/*
 * Room access for the RECORD table: inserts replace rows that share a primary key, deletes and
 * updates go by entity, and the full list is read newest first by descending _id.
 */
package torvilin.net.opicscripter.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import torvilin.net.opicscripter.db.entity.RecordDto

/** 녹음파일 테이블 dao **/
@Dao
interface RecordDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecord(recordDto: RecordDto)

    @Delete
    suspend fun deleteRecord(recordDto: RecordDto)

    @Update
    suspend fun updateRecord(recordDto: RecordDto)

    @Query("SELECT * FROM RECORD ORDER BY _id DESC")
    suspend fun getAllRecord(): List<RecordDto>
}
