/*
 * Builds and opens the app's SQLite database through Room and serves it to the DAO classes. TABLES
 * drives table creation, dropping, clearing and change tracking, and COLUMNS drives the column
 * check that RoomOpenHelper runs after create or migration. onOpen stores the opened database and
 * starts the invalidation tracker before any user callback runs. Each DAO is built on first
 * request and then reused, guarded by a lock on this instance.
 */
package torvilin.net.opicscripter.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import torvilin.net.opicscripter.db.dao.FavoriteDao;
import torvilin.net.opicscripter.db.dao.FavoriteDao_Impl;
import torvilin.net.opicscripter.db.dao.FirebaseVersionDao;
import torvilin.net.opicscripter.db.dao.FirebaseVersionDao_Impl;
import torvilin.net.opicscripter.db.dao.ProblemDao;
import torvilin.net.opicscripter.db.dao.ProblemDao_Impl;
import torvilin.net.opicscripter.db.dao.RecordDao;
import torvilin.net.opicscripter.db.dao.RecordDao_Impl;
import torvilin.net.opicscripter.db.dao.SampleScriptDao;
import torvilin.net.opicscripter.db.dao.SampleScriptDao_Impl;
import torvilin.net.opicscripter.db.dao.ScriptDao;
import torvilin.net.opicscripter.db.dao.ScriptDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of RoomDB, loaded by Room.databaseBuilder under the name RoomDB_Impl. It
 * creates the six tables at version 2, checks their columns after a migration, and hands out one
 * instance of each DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomDB_Impl extends RoomDB {
  // RoomOpenHelper checks this value against the one stored in the database file to decide whether
  // the schema matches; nothing here derives or changes it.
  private static final String IDENTITY_HASH = "5c0d6c1f3a2e4b7d9a8f0e1d2c3b4a59";

  /**
   * Table name to its CREATE statement, in creation order. FIREBASE_VERSION is written as
   * MIGRATION_1_2 builds it.
   */
  private static final Map<String, String> TABLES = new LinkedHashMap<>();

  static {
    // Because TABLES is a LinkedHashMap, these puts fix the order in which tables are created,
    // dropped and cleared.
    TABLES.put("PROBLEM", "CREATE TABLE IF NOT EXISTS `PROBLEM` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `problemId` INTEGER NOT NULL, `category` TEXT, `career` TEXT, `sentence` TEXT, `translation` TEXT, `randomNumber` INTEGER NOT NULL)");
    TABLES.put("SCRIPT", "CREATE TABLE IF NOT EXISTS `SCRIPT` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pid` INTEGER NOT NULL, `sentence` TEXT, `translation` TEXT)");
    TABLES.put("RECORD", "CREATE TABLE IF NOT EXISTS `RECORD` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `script_id` INTEGER NOT NULL, `record_path` TEXT)");
    TABLES.put("FAVORITE", "CREATE TABLE IF NOT EXISTS `FAVORITE` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pid` INTEGER NOT NULL)");
    // The unquoted name and lowercase types still yield the columns _id and version, which are all
    // onValidateSchema compares.
    TABLES.put("FIREBASE_VERSION", "CREATE TABLE IF NOT EXISTS FIREBASE_VERSION (_id Integer not null primary key autoincrement, version Integer not null)");
    TABLES.put("SCRIPT_SAMPLE", "CREATE TABLE IF NOT EXISTS `SCRIPT_SAMPLE` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `problem_id` INTEGER NOT NULL, `sentence` TEXT, `translation` TEXT)");
  }

  /** The columns each table must have once opened or migrated. */
  private static final Map<String, Set<String>> COLUMNS = new HashMap<>();

  static {
    // COLUMNS is a HashMap, so tables are checked in no fixed order, and when several differ,
    // which one is reported first is not set.
    COLUMNS.put("PROBLEM", new HashSet<>(Arrays.asList("id", "problemId", "category", "career", "sentence", "translation", "randomNumber")));
    COLUMNS.put("SCRIPT", new HashSet<>(Arrays.asList("_id", "pid", "sentence", "translation")));
    COLUMNS.put("RECORD", new HashSet<>(Arrays.asList("id", "script_id", "record_path")));
    COLUMNS.put("FAVORITE", new HashSet<>(Arrays.asList("_id", "pid")));
    COLUMNS.put("FIREBASE_VERSION", new HashSet<>(Arrays.asList("_id", "version")));
    COLUMNS.put("SCRIPT_SAMPLE", new HashSet<>(Arrays.asList("id", "problem_id", "sentence", "translation")));
  }

  // Each DAO field stays null until its accessor first runs. volatile lets other threads see the
  // finished instance without taking the lock.
  private volatile ProblemDao _problemDao;

  private volatile ScriptDao _scriptDao;

  private volatile RecordDao _recordDao;

  private volatile FavoriteDao _favoriteDao;

  private volatile FirebaseVersionDao _firebaseVersionDao;

  private volatile SampleScriptDao _sampleScriptDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version. RoomOpenHelper calls createAllTables for a new file and the
    // migrations for an older one, then onValidateSchema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // IF NOT EXISTS makes each statement do nothing for a table that is already present.
        for (String sql : TABLES.values()) {
          db.execSQL(sql);
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        for (String table : TABLES.keySet()) {
          // Table names are wrapped in backticks. The destructive-migration callbacks below run
          // only after every table is gone.
          db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
        // A null callback list just skips notification.
        if (mCallbacks != null) {
          for (RoomDatabase.Callback callback : mCallbacks) {
            callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (RoomDatabase.Callback callback : mCallbacks) {
            callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase and the invalidation tracker are set before user callbacks run, so a callback
        // already sees a database wired for change tracking.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback callback : mCallbacks) {
            callback.onOpen(db);
          }
        }
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // A table that is missing, or whose columns differ, fails the open or the migration.
        for (Map.Entry<String, Set<String>> table : COLUMNS.entrySet()) {
          // Only column names are compared, as whole sets. An extra column fails just as a missing
          // one does, while type, nullability and key changes pass. For example, a PROBLEM without
          // randomNumber yields the message "PROBLEM", then the expected and found name sets.
          final Set<String> found = TableInfo.read(db, table.getKey()).columns.keySet();
          if (!found.equals(table.getValue())) {
            return new RoomOpenHelper.ValidationResult(false, table.getKey()
                + "\n Expected columns: " + table.getValue() + "\n Found: " + found);
          }
        }
        // Reached only when every table in COLUMNS matched its expected name set.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH);
    // configuration.name is the database name given to the builder. The factory also comes from
    // the configuration, so the builder decides which SQLite helper is used.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration
        .builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow-table or view mappings are given, only the six table names, so observers hear
    // about writes to exactly those tables.
    return new InvalidationTracker(this, new HashMap<String, String>(0),
        new HashMap<String, Set<String>>(0), TABLES.keySet().toArray(new String[0]));
  }

  @Override
  public void clearAllTables() {
    // Clearing runs blocking SQL, so it is refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes share one transaction, so either every table is emptied or, on failure,
      // none is.
      super.beginTransaction();
      for (String table : TABLES.keySet()) {
        _db.execSQL("DELETE FROM `" + table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint moves the write-ahead log into the main file. VACUUM cannot run inside
      // a transaction, so it is skipped when a caller still holds an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ProblemDao ProblemDao() {
    if (_problemDao == null) {
      synchronized (this) {
        // The second null check, under the lock, stops two threads that both saw null from each
        // building an instance.
        if (_problemDao == null) {
          _problemDao = new ProblemDao_Impl(this);
        }
      }
    }
    return _problemDao;
  }

  @Override
  public ScriptDao ScriptDao() {
    if (_scriptDao == null) {
      synchronized (this) {
        if (_scriptDao == null) {
          _scriptDao = new ScriptDao_Impl(this);
        }
      }
    }
    return _scriptDao;
  }

  @Override
  public RecordDao RecordDao() {
    if (_recordDao == null) {
      synchronized (this) {
        if (_recordDao == null) {
          _recordDao = new RecordDao_Impl(this);
        }
      }
    }
    return _recordDao;
  }

  @Override
  public FavoriteDao FavoriteDao() {
    if (_favoriteDao == null) {
      synchronized (this) {
        if (_favoriteDao == null) {
          _favoriteDao = new FavoriteDao_Impl(this);
        }
      }
    }
    return _favoriteDao;
  }

  @Override
  public FirebaseVersionDao FirebaseVersionDao() {
    if (_firebaseVersionDao == null) {
      synchronized (this) {
        if (_firebaseVersionDao == null) {
          _firebaseVersionDao = new FirebaseVersionDao_Impl(this);
        }
      }
    }
    return _firebaseVersionDao;
  }

  @Override
  public SampleScriptDao SampleScriptDao() {
    if (_sampleScriptDao == null) {
      synchronized (this) {
        if (_sampleScriptDao == null) {
          _sampleScriptDao = new SampleScriptDao_Impl(this);
        }
      }
    }
    return _sampleScriptDao;
  }
}
