/*
 * Room access for the FAVORITE table. Inserts replace any row with the same primary key, deletes
 * go by entity or by pid, and favorites are read back in ascending _id order. Every method is a
 * suspend function, so callers run it inside a coroutine.
 */
package torvilin.net.opicscripter.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import torvilin.net.opicscripter.db.entity.FavoriteDto

/** 즐겨찾기 테이블 dao **/
@Dao
interface FavoriteDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFavorite(favoriteDto: FavoriteDto)

    @Delete
    suspend fun deleteFavorite(favoriteDto: FavoriteDto)

    @Query("Delete from FAVORITE where pid = :pid")
    suspend fun deleteFavorite(pid: Long)

    @Update
    suspend fun updateFavorite(favoriteDto: FavoriteDto)

    @Query("SELECT * FROM FAVORITE ORDER BY _id ASC")
    suspend fun getFavorite(): List<FavoriteDto>

    @Query("SELECT * FROM FAVORITE WHERE pid = :pid")
    suspend fun isContain(pid: Long): String
}
