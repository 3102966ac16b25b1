/*
 * Room access for the SAMPLE_SCRIPT table. Inserts replace rows that share a primary key, deletes
 * and updates go by entity, and the full list comes back ordered by pid ascending, so rows with
 * the same pid sit together.
 */
package torvilin.net.opicscripter.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import torvilin.net.opicscripter.db.entity.SampleScriptDto

/** 샘플 스크립트 테이블 dao **/
@Dao
interface SampleScriptDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSampleScript(sampleScriptDto: SampleScriptDto)

    @Delete
    suspend fun deleteSampleScript(sampleScriptDto: SampleScriptDto)

    @Update
    suspend fun updateSampleScript(sampleScriptDto: SampleScriptDto)

    @Query("SELECT * FROM SAMPLE_SCRIPT ORDER BY pid ASC")
    suspend fun getAllSampleScript(): List<SampleScriptDto>
}
