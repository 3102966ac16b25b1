/*
 * Declares the Room database at schema version 2 with the problem, script, record, favorite,
 * version and sample script tables, and hands out one lazily built instance. Callers get it with
 * RoomDB() through invoke and then take a DAO from it. Building reads JHApplication.context, so
 * that must be set before the first call. Files still at version 1 are upgraded through
 * MIGRATION_1_2.
 */
package torvilin.net.opicscripter.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import torvilin.net.opicscripter.application.JHApplication
import torvilin.net.opicscripter.db.dao.FavoriteDao
import torvilin.net.opicscripter.db.dao.FirebaseVersionDao
import torvilin.net.opicscripter.db.dao.ProblemDao
import torvilin.net.opicscripter.db.dao.RecordDao
import torvilin.net.opicscripter.db.dao.SampleScriptDao
import torvilin.net.opicscripter.db.dao.ScriptDao
import torvilin.net.opicscripter.db.entity.FavoriteDto
import torvilin.net.opicscripter.db.entity.FirebaseVersionDto
import torvilin.net.opicscripter.db.entity.ProblemDto
import torvilin.net.opicscripter.db.entity.RecordDto
import torvilin.net.opicscripter.db.entity.SampleScriptDto
import torvilin.net.opicscripter.db.entity.ScriptDto

@Database(entities = [ProblemDto::class, ScriptDto::class, RecordDto::class, FavoriteDto::class, FirebaseVersionDto::class,SampleScriptDto::class], version = 2)
abstract class RoomDB : RoomDatabase() {
    abstract fun ProblemDao(): ProblemDao
    abstract fun ScriptDao(): ScriptDao
    abstract fun RecordDao(): RecordDao
    abstract fun FavoriteDao(): FavoriteDao
    abstract fun FirebaseVersionDao(): FirebaseVersionDao
    abstract fun SampleScriptDao(): SampleScriptDao

    companion object {

        @Volatile
        private var instance: RoomDB? = null

        private val DB_NAME = "OpicScript.db"

        private val LOCK = Any()

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists. The
         * second check inside synchronized stops two threads that both saw null from building two
         * databases.
         */
        operator fun invoke() = instance?: synchronized(LOCK) {
            instance ?: buildDataBase().also {
                instance = it
            }
        }

        /** FIREBASE_VERSION 테이블을 _id 기본키와 version 컬럼으로 다시 만든다. */
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Renaming first keeps the old rows readable while a new table with the same name
                // is created, and the copy is dropped only after its data has moved.
                database.execSQL("ALTER TABLE FIREBASE_VERSION RENAME TO FIREBASE_VERSION_COPY")
                database.execSQL("CREATE TABLE FIREBASE_VERSION (_id Integer not null primary key autoincrement, version Integer not null)")
                // The highest old version value is kept in the row _id 1 that the readers look up,
                // so an old row holding 3 becomes _id 1, version 3.
                database.execSQL("INSERT INTO FIREBASE_VERSION(_id, version) SELECT 1, version FROM FIREBASE_VERSION_COPY ORDER BY version DESC LIMIT 1")
                database.execSQL("drop table FIREBASE_VERSION_COPY")
            }
        }

        private fun buildDataBase(): RoomDB {
            // Room runs the registered migration when it opens a file at version 1; without a
            // migration path for that version, opening the database fails instead.
            return Room.databaseBuilder(JHApplication.context, RoomDB::class.java, DB_NAME).addMigrations(
                MIGRATION_1_2
            ).build()
        }
    }
}
