/*
 * Checks the Room database against real SQLite files. One test writes a version-1 schema by hand
 * and expects the first open to migrate it with its rows kept; the others insert, list, update and
 * delete records, sample scripts and favorites through their DAOs. Every database call goes
 * through the base class: db opens the shared instance and dao runs a suspend DAO call blocking.
 * The instance is closed and cleared after each test, so a later open starts again.
 */
package torvilin.net.opicscripter

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import torvilin.net.opicscripter.db.entity.FavoriteDto
import torvilin.net.opicscripter.db.entity.RecordDto
import torvilin.net.opicscripter.db.entity.SampleScriptDto

@RunWith(RobolectricTestRunner::class)
class DaoTest : AppTest() {

    @Test
    fun versionOneFileIsMigrated() {
        // The old file is written under the name the database opens, before db is first read
        // below, so that first open finds version 1 and must migrate it.
        val file = RuntimeEnvironment.getApplication().getDatabasePath("OpicScript.db")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE PROBLEM (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, problemId INTEGER NOT NULL, category TEXT, career TEXT, sentence TEXT, translation TEXT, randomNumber INTEGER NOT NULL)")
            old.execSQL("CREATE TABLE SCRIPT (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, pid INTEGER NOT NULL, sentence TEXT, translation TEXT)")
            old.execSQL("CREATE TABLE RECORD (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, script_id INTEGER NOT NULL, record_path TEXT)")
            old.execSQL("CREATE TABLE FAVORITE (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, pid INTEGER NOT NULL)")
            old.execSQL("CREATE TABLE SCRIPT_SAMPLE (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, problem_id INTEGER NOT NULL, sentence TEXT, translation TEXT)")
            old.execSQL("CREATE TABLE FIREBASE_VERSION (version INTEGER PRIMARY KEY NOT NULL)")
            old.execSQL("INSERT INTO FIREBASE_VERSION (version) VALUES (3)")
            old.execSQL("INSERT INTO PROBLEM (problemId, category, sentence, randomNumber) VALUES (7, 'Q1', 'Kept', 0)")
            // This sets the SQLite user_version, which is what the opening helper compares with
            // the current schema version.
            old.version = 1
        }
        // Expects one row, _id 1 with version 3: the table gains an _id column and the stored
        // value is carried over.
        val rows = db.openHelper.readableDatabase.query("SELECT _id, version FROM FIREBASE_VERSION").use {
            generateSequence { if (it.moveToNext()) it.getInt(0) to it.getInt(1) else null }.toList()
        }
        assertEquals(listOf(1 to 3), rows)
        assertEquals("Kept", dao { ProblemDao().getAllProblem() }.single().sentence)
    }

    @Test
    fun recordsRoundTripNewestFirst() {
        dao { RecordDao().insertRecord(RecordDto(4, "/records/a.m4a")) }
        dao { RecordDao().insertRecord(RecordDto(9, "/records/z.m4a")) }
        // Inserted as 4 then 9 but listed 9 then 4, so the list comes newest first and first()
        // below removes 9.
        assertEquals(listOf(9L, 4L), dao { RecordDao().getAllRecord() }.map { it.script_id })
        dao { RecordDao().deleteRecord(dao { RecordDao().getAllRecord() }.first()) }
        val record = dao { RecordDao().getAllRecord() }.single()
        assertEquals(4L, record.script_id)
        record.record_path = "/records/b.m4a"
        dao { RecordDao().updateRecord(record) }
        assertEquals(listOf("/records/b.m4a"), dao { RecordDao().getAllRecord() }.map { it.record_path })
        dao { RecordDao().deleteRecord(record) }
        assertEquals(0, dao { RecordDao().getAllRecord() }.size)
    }

    @Test
    fun sampleScriptsRoundTripByProblem() {
        dao { SampleScriptDao().insertSampleScript(SampleScriptDto(5, "Later", null)) }
        dao { SampleScriptDao().insertSampleScript(SampleScriptDto(2, "Sample", "샘플")) }
        // Inserted as 5 then 2 and listed 2 then 5, so last() below removes the row for problem 5.
        assertEquals(listOf(2L, 5L), dao { SampleScriptDao().getAllSampleScript() }.map { it.problem_id })
        dao { SampleScriptDao().deleteSampleScript(dao { SampleScriptDao().getAllSampleScript() }.last()) }
        val sample = dao { SampleScriptDao().getAllSampleScript() }.single()
        assertEquals(SampleScriptDto(2, "Sample", "샘플"), sample)
        sample.sentence = "Changed"
        dao { SampleScriptDao().updateSampleScript(sample) }
        assertEquals("Changed", dao { SampleScriptDao().getAllSampleScript() }.single().sentence)
        dao { SampleScriptDao().deleteSampleScript(sample) }
        assertEquals(0, dao { SampleScriptDao().getAllSampleScript() }.size)
    }

    @Test
    fun favoritesAreAddedAndRemovedByProblem() {
        dao { FavoriteDao().insertFavorite(FavoriteDto(3)) }
        dao { FavoriteDao().insertFavorite(FavoriteDto(5)) }
        // isContain answers with a string, "1" while the problem is a favorite and "0" once it is
        // gone.
        assertEquals("1", dao { FavoriteDao().isContain(3) })
        assertEquals(listOf(3L, 5L), dao { FavoriteDao().getFavorite() }.map { it.problem_id })
        // Removal is by problem id here and by the fetched entity below.
        dao { FavoriteDao().deleteFavorite(3L) }
        assertEquals("0", dao { FavoriteDao().isContain(3) })
        dao { FavoriteDao().deleteFavorite(dao { FavoriteDao().getFavorite() }.single()) }
        assertEquals(0, dao { FavoriteDao().getFavorite() }.size)
    }
}
