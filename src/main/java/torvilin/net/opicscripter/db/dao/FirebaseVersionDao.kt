/*
 * Reads and writes the version row that both queries look up at _id 1. Inserting with REPLACE
 * overwrites the stored row when the dto's primary key matches it, and getFirebaseVersion returns
 * null until such a row exists.
 */
package torvilin.net.opicscripter.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import torvilin.net.opicscripter.db.entity.FirebaseVersionDto

@Dao
interface FirebaseVersionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFirebaseVersion(firebaseVersionDto: FirebaseVersionDto)

    @Delete
    suspend fun deleteFirebaseVersion(firebaseVersionDto : FirebaseVersionDto)

    @Update
    suspend fun updateFirebaseVersion(firebaseVersionDto: FirebaseVersionDto)

    @Query("SELECT version from FIREBASE_VERSION where _id = 1")
    suspend fun getFirebaseVersion(): Int?

    @Query("SELECT * from FIREBASE_VERSION where _id = 1")
    suspend fun getVersion(): FirebaseVersionDto?
}
