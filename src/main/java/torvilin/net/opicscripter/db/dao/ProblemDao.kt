/*
 * Room access for the PROBLEM table: single and batch inserts, deletes, full and column-wise
 * updates, and lookups by id, by newest row or by a random pick whose steps contain a given text.
 */
package torvilin.net.opicscripter.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import torvilin.net.opicscripter.db.entity.ProblemDto

@Dao
interface ProblemDao {

    /** 문제 테이블 dao **/

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertProblem(problemDto: ProblemDto): Long

    /**
     * The single insert aborts on a duplicate key and returns the new rowid. This batch insert
     * instead replaces existing rows that share a primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProblem(problems: ArrayList<ProblemDto>)

    @Delete
    suspend fun deleteProblem(problemDto: ProblemDto)

    @Query("Delete from PROBLEM where _id = :pid")
    suspend fun deleteProblem(pid: Int)

    @Update
    suspend fun updateProblem(problemDto: ProblemDto)

    @Query("SELECT * FROM PROBLEM WHERE _id = :pid")
    suspend fun getProblem(pid: Long): ProblemDto

    @Query("SELECT * FROM PROBLEM ORDER BY _id ASC")
    suspend fun getAllProblem(): List<ProblemDto>

    /**
     * Takes the row with the largest _id, or null on an empty table.
     */
    @Query("SELECT * FROM PROBLEM ORDER BY _id DESC LIMIT 1")
    suspend fun getLatestProblem(): ProblemDto?

    @Query("SELECT * FROM PROBLEM WHERE _id = :pid")
    suspend fun isContain(pid: Long): String

    @Query("UPDATE PROBLEM SET sentence = :sentence , translated = :translation, career = :career, topic = :category WHERE _id = :pid")
    suspend fun updateProblem(pid: Long, sentence: String, translation: String, career: String, category: String)

    /**
     * Writes a fresh SQLite RANDOM() value, a signed 64-bit integer, into every row's random
     * column, so any ordering on that column changes after each call.
     */
    @Query("UPDATE PROBLEM SET random = RANDOM()")
    suspend fun randomNumUpdate()

    @Query("SELECT * FROM PROBLEM WHERE _id = :id")
    suspend fun getProblemFromId(id: Long): ProblemDto?

    @Query("SELECT * FROM PROBLEM WHERE steps like '%'||:category||'%' ORDER BY RANDOM() LIMIT 1")
    suspend fun getProblemSteps(category : String) : ProblemDto?
}
