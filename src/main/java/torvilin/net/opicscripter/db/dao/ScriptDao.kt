/*
 * Room access for the SCRIPT table, whose rows carry a pid column that the per-problem queries
 * filter on. Scripts are deleted singly by _id or all together for one pid. Reads for a pid return
 * the newest first by descending _id.
 */
package torvilin.net.opicscripter.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import torvilin.net.opicscripter.db.entity.ScriptDto

/** 스크립트 테이블 dao **/
@Dao
interface ScriptDao {

    /**
     * With REPLACE, a script whose _id already exists overwrites that row, and the returned Long
     * is the rowid that was written.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertScript(scriptDto : ScriptDto) : Long

    @Delete
    suspend fun deleteScript(scriptDto: ScriptDto)

    @Query("Delete from SCRIPT where _id = :scriptId")
    suspend fun deleteScript(scriptId: Long)

    @Query("Delete from SCRIPT where pid = :problemId")
    suspend fun deleteScriptAll(problemId: Long)

    @Query("SELECT * FROM SCRIPT WHERE pid = :pid ORDER BY _id DESC")
    suspend fun getAScriptFromProblemId(pid: Long): List<ScriptDto>

    /**
     * Picks the highest _id for the pid, which is the most recently inserted script, or null when
     * the pid has none.
     */
    @Query("SELECT * FROM SCRIPT WHERE pid = :problemId ORDER BY _id DESC LIMIT 1")
    suspend fun getProblemScript(problemId: Long): ScriptDto?

    @Query("SELECT * FROM SCRIPT ORDER BY _id ASC")
    suspend fun getAllScript(): List<ScriptDto>

    @Query("SELECT * FROM SCRIPT WHERE _id = :id")
    suspend fun getScript(id: Long): ScriptDto?

    @Query("SELECT COUNT(*) FROM SCRIPT")
    suspend fun getAllCount(): Int

    @Query("SELECT * FROM SCRIPT WHERE pid = :pid")
    suspend fun isExist(pid: Long): String

    @Update
    suspend fun updateScript(scriptDto: ScriptDto)
}
