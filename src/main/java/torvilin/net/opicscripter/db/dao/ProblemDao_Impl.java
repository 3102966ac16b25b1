/*
 * Implements the ProblemDao interface over a RoomDatabase for the PROBLEM table, wrapping each DAO
 * call in a Callable that CoroutinesRoom.execute runs with the caller's Continuation. Writes open
 * an explicit transaction, either through entity adapters that bind every column of a ProblemDto
 * or through shared statements with fixed SQL that are acquired, bound, executed and released.
 * Reads bind their arguments to a RoomSQLiteQuery, walk the returned Cursor and rebuild ProblemDto
 * objects column by column, setting id after construction. The randomNumber column links two
 * methods: randomNumUpdate refills it with new values and getAllProblem sorts by it, so calling
 * them in that order yields a freshly shuffled list.
 */
package torvilin.net.opicscripter.db.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import torvilin.net.opicscripter.db.entity.ProblemDto;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProblemDao_Impl implements ProblemDao {
  // Database that every adapter and statement below is created against; each method runs its work
  // through it and uses its begin, mark-successful and end transaction calls around every write.
  private final RoomDatabase db;

  // Shared by both insertProblem overloads, so a single row and a list are inserted with the same
  // SQL and the same column binding.
  private final EntityInsertionAdapter<ProblemDto> __insertionAdapterOfProblemDto;

  // Deletes by the id column only, so a ProblemDto needs nothing but a correct id for
  // deleteProblem(ProblemDto) to remove its row.
  private final EntityDeletionOrUpdateAdapter<ProblemDto> __deletionAdapterOfProblemDto;

  private final EntityDeletionOrUpdateAdapter<ProblemDto> __updateAdapterOfProblemDto;

  // Each shared statement keeps one compiled SQL string; callers must acquire it before binding
  // and release it afterwards so it can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteProblem;

  private final SharedSQLiteStatement __preparedStmtOfUpdateProblem;

  private final SharedSQLiteStatement __preparedStmtOfRandomNumUpdate;

  public ProblemDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfProblemDto = new EntityInsertionAdapter<ProblemDto>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an object that was never given a key is not
        // written under key 0, and OR REPLACE makes a row whose key already exists get overwritten
        // rather than fail the insert.
        return "INSERT OR REPLACE INTO `PROBLEM` (`id`,`problemId`,`category`,`career`,`sentence`,`translation`,`randomNumber`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProblemDto value) {
        // Parameter positions follow the column list in the SQL: 1 id, 2 problemId, 3 category, 4
        // career, 5 sentence, 6 translation, 7 randomNumber.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getProblemId());
        // Each nullable text field is stored as SQL NULL when the getter returns null; otherwise
        // the string is bound as text.
        if (value.getCategory() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCategory());
        }
        if (value.getCareer() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCareer());
        }
        if (value.getSentence() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSentence());
        }
        if (value.getTranslation() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTranslation());
        }
        stmt.bindLong(7, value.getRandomNumber());
      }
    };
    this.__deletionAdapterOfProblemDto = new EntityDeletionOrUpdateAdapter<ProblemDto>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PROBLEM` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProblemDto value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfProblemDto = new EntityDeletionOrUpdateAdapter<ProblemDto>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation cancel this statement and throw, instead of
        // replacing or skipping rows.
        return "UPDATE OR ABORT `PROBLEM` SET `id` = ?,`problemId` = ?,`category` = ?,`career` = ?,`sentence` = ?,`translation` = ?,`randomNumber` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProblemDto value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getProblemId());
        if (value.getCategory() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCategory());
        }
        if (value.getCareer() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCareer());
        }
        if (value.getSentence() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSentence());
        }
        if (value.getTranslation() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTranslation());
        }
        stmt.bindLong(7, value.getRandomNumber());
        // The eighth parameter feeds the WHERE clause with the same id that position 1 writes
        // back, so the key of the matched row stays the same while every other column is
        // overwritten.
        stmt.bindLong(8, value.getId());
      }
    };
    this.__preparedStmtOfDeleteProblem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PROBLEM WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProblem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Touches only the four text columns; problemId and randomNumber keep their stored values,
        // and a null argument clears the column to NULL.
        final String _query = "UPDATE PROBLEM SET sentence=?, translation=?, career=?, category=? WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfRandomNumUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Gives every row a value from 0 to 99999; for example, RANDOM() returning -1234567 gives
        // ABS 1234567 and 1234567 % 100000 = 34567.
        final String _query = "UPDATE PROBLEM SET randomNumber = ABS(RANDOM()) % (100000)";
        return _query;
      }
    };
  }

  @Override
  public Object insertProblem(final ProblemDto problemDto,
      final Continuation<? super Long> continuation) {
    // The true argument asks CoroutinesRoom to run this write as a transaction; the read methods
    // below pass false.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
          // If the insert throws, setTransactionSuccessful is skipped, so endTransaction in the
          // finally block rolls the change back.
          db.beginTransaction();
          try {
            // Returns the row id of the inserted or replacing row, which the caller receives
            // through the Continuation.
            final Long _result = __insertionAdapterOfProblemDto.insertAndReturnId(problemDto);
            db.setTransactionSuccessful();
            return _result;
          } finally {
            db.endTransaction();
          }
      }
    }, continuation);
  }

  @Override
  public Object insertProblem(final ArrayList<ProblemDto> problemDto,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
          db.beginTransaction();
          try {
            // The whole list goes in under one transaction, so a failure on any element rolls back
            // the rows already inserted from the same list.
            __insertionAdapterOfProblemDto.insert(problemDto);
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
      }
    }, continuation);
  }

  @Override
  public Object deleteProblem(final ProblemDto problemDto,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
          db.beginTransaction();
          try {
            // Matches on id alone; if no row has that id, nothing changes and no error is raised.
            __deletionAdapterOfProblemDto.handle(problemDto);
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
      }
    }, continuation);
  }

  @Override
  public Object updateProblem(final ProblemDto problemDto,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
          db.beginTransaction();
          try {
            // Rewrites every column of the row whose id equals problemDto's id; with no matching
            // row the update affects nothing.
            __updateAdapterOfProblemDto.handle(problemDto);
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
      }
    }, continuation);
  }

  @Override
  public Object deleteProblem(final int pid, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is bound before the transaction starts; pid fills the single id
        // placeholder.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteProblem.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, pid);
        db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
          // Released after the transaction ends and on every path, including exceptions, so the
          // shared statement becomes available to the next call.
          __preparedStmtOfDeleteProblem.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updateProblem(final long pid, final String sentence, final String translation,
      final String career, final String category, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Arguments are bound in the order of the SET list: sentence, translation, career,
        // category, then pid for the WHERE clause.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProblem.acquire();
        int _argIndex = 1;
        if (sentence == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, sentence);
        }
        _argIndex = 2;
        if (translation == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, translation);
        }
        _argIndex = 3;
        if (career == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, career);
        }
        _argIndex = 4;
        if (category == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, category);
        }
        _argIndex = 5;
        _stmt.bindLong(_argIndex, pid);
        db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
          __preparedStmtOfUpdateProblem.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object randomNumUpdate(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRandomNumUpdate.acquire();
        db.beginTransaction();
        try {
          // One statement updates every row, and RANDOM() is evaluated per row, so each row
          // normally gets its own new value.
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
          __preparedStmtOfRandomNumUpdate.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getLatestProblem(final Continuation<? super ProblemDto> continuation) {
    // Descending order with LIMIT 1 returns the row with the largest problemId. An empty table
    // gives null.
    final String _sql = "SELECT * FROM PROBLEM ORDER BY problemId DESC LIMIT 1";
    // The query takes no arguments and is released in the finally block of the Callable once the
    // cursor has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(db, false, new Callable<ProblemDto>() {
      @Override
      public ProblemDto call() throws Exception {
        // Reads rows whatever the transaction flag; a query error propagates to the caller through
        // the Continuation.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Columns are looked up by name so the column order of SELECT * does not matter; a
          // missing column throws instead of returning wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProblemId = CursorUtil.getColumnIndexOrThrow(_cursor, "problemId");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfCareer = CursorUtil.getColumnIndexOrThrow(_cursor, "career");
          final int _cursorIndexOfSentence = CursorUtil.getColumnIndexOrThrow(_cursor, "sentence");
          final int _cursorIndexOfTranslation = CursorUtil.getColumnIndexOrThrow(_cursor, "translation");
          final int _cursorIndexOfRandomNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "randomNumber");
          final ProblemDto _result;
          if(_cursor.moveToFirst()) {
            final long _tmpProblemId;
            _tmpProblemId = _cursor.getLong(_cursorIndexOfProblemId);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpCareer;
            _tmpCareer = _cursor.getString(_cursorIndexOfCareer);
            final String _tmpSentence;
            _tmpSentence = _cursor.getString(_cursorIndexOfSentence);
            final String _tmpTranslation;
            _tmpTranslation = _cursor.getString(_cursorIndexOfTranslation);
            final int _tmpRandomNumber;
            _tmpRandomNumber = _cursor.getInt(_cursorIndexOfRandomNumber);
            // The constructor takes every column except id, so id is read and applied with setId
            // after the object is built.
            _result = new ProblemDto(_tmpProblemId,_tmpCategory,_tmpCareer,_tmpSentence,_tmpTranslation,_tmpRandomNumber);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllProblem(final Continuation<? super List<ProblemDto>> continuation) {
    // Ascending by randomNumber, whose values come from randomNumUpdate; rows sharing a value come
    // back in an order SQLite does not fix.
    final String _sql = "SELECT * FROM PROBLEM ORDER BY randomNumber";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(db, false, new Callable<List<ProblemDto>>() {
      @Override
      public List<ProblemDto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProblemId = CursorUtil.getColumnIndexOrThrow(_cursor, "problemId");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfCareer = CursorUtil.getColumnIndexOrThrow(_cursor, "career");
          final int _cursorIndexOfSentence = CursorUtil.getColumnIndexOrThrow(_cursor, "sentence");
          final int _cursorIndexOfTranslation = CursorUtil.getColumnIndexOrThrow(_cursor, "translation");
          final int _cursorIndexOfRandomNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "randomNumber");
          // Sized to the row count up front; an empty table yields an empty list, never null.
          final List<ProblemDto> _result = new ArrayList<ProblemDto>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProblemDto _item;
            final long _tmpProblemId;
            _tmpProblemId = _cursor.getLong(_cursorIndexOfProblemId);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpCareer;
            _tmpCareer = _cursor.getString(_cursorIndexOfCareer);
            final String _tmpSentence;
            _tmpSentence = _cursor.getString(_cursorIndexOfSentence);
            final String _tmpTranslation;
            _tmpTranslation = _cursor.getString(_cursorIndexOfTranslation);
            final int _tmpRandomNumber;
            _tmpRandomNumber = _cursor.getInt(_cursorIndexOfRandomNumber);
            _item = new ProblemDto(_tmpProblemId,_tmpCategory,_tmpCareer,_tmpSentence,_tmpTranslation,_tmpRandomNumber);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getProblem(final long id, final Continuation<? super ProblemDto> continuation) {
    // Selects by the id column; a missing id leaves the cursor empty and the method returns null.
    final String _sql = "SELECT * FROM PROBLEM where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound before the Callable runs, and the Callable only reads the already
    // bound statement.
    _statement.bindLong(_argIndex, id);
    return CoroutinesRoom.execute(db, false, new Callable<ProblemDto>() {
      @Override
      public ProblemDto call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProblemId = CursorUtil.getColumnIndexOrThrow(_cursor, "problemId");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfCareer = CursorUtil.getColumnIndexOrThrow(_cursor, "career");
          final int _cursorIndexOfSentence = CursorUtil.getColumnIndexOrThrow(_cursor, "sentence");
          final int _cursorIndexOfTranslation = CursorUtil.getColumnIndexOrThrow(_cursor, "translation");
          final int _cursorIndexOfRandomNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "randomNumber");
          final ProblemDto _result;
          if(_cursor.moveToFirst()) {
            final long _tmpProblemId;
            _tmpProblemId = _cursor.getLong(_cursorIndexOfProblemId);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpCareer;
            _tmpCareer = _cursor.getString(_cursorIndexOfCareer);
            final String _tmpSentence;
            _tmpSentence = _cursor.getString(_cursorIndexOfSentence);
            final String _tmpTranslation;
            _tmpTranslation = _cursor.getString(_cursorIndexOfTranslation);
            final int _tmpRandomNumber;
            _tmpRandomNumber = _cursor.getInt(_cursorIndexOfRandomNumber);
            _result = new ProblemDto(_tmpProblemId,_tmpCategory,_tmpCareer,_tmpSentence,_tmpTranslation,_tmpRandomNumber);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getProblemSteps(final String category,
      final Continuation<? super ProblemDto> continuation) {
    // order by random() with Limit 1 picks one row at random among those with the given category,
    // and returns null when none match.
    final String _sql = "SELECT * FROM PROBLEM where category=? order by random() Limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null category is bound as NULL, and since category = NULL is never true in SQL, that case
    // always returns null.
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    return CoroutinesRoom.execute(db, false, new Callable<ProblemDto>() {
      @Override
      public ProblemDto call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProblemId = CursorUtil.getColumnIndexOrThrow(_cursor, "problemId");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfCareer = CursorUtil.getColumnIndexOrThrow(_cursor, "career");
          final int _cursorIndexOfSentence = CursorUtil.getColumnIndexOrThrow(_cursor, "sentence");
          final int _cursorIndexOfTranslation = CursorUtil.getColumnIndexOrThrow(_cursor, "translation");
          final int _cursorIndexOfRandomNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "randomNumber");
          final ProblemDto _result;
          if(_cursor.moveToFirst()) {
            final long _tmpProblemId;
            _tmpProblemId = _cursor.getLong(_cursorIndexOfProblemId);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpCareer;
            _tmpCareer = _cursor.getString(_cursorIndexOfCareer);
            final String _tmpSentence;
            _tmpSentence = _cursor.getString(_cursorIndexOfSentence);
            final String _tmpTranslation;
            _tmpTranslation = _cursor.getString(_cursorIndexOfTranslation);
            final int _tmpRandomNumber;
            _tmpRandomNumber = _cursor.getInt(_cursorIndexOfRandomNumber);
            _result = new ProblemDto(_tmpProblemId,_tmpCategory,_tmpCareer,_tmpSentence,_tmpTranslation,_tmpRandomNumber);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getProblemFromId(final long problemId,
      final Continuation<? super ProblemDto> continuation) {
    // Filters on the id column, not problemId, so this runs the same query as getProblem with the
    // argument used as a row id.
    final String _sql = "SELECT * FROM PROBLEM where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, problemId);
    return CoroutinesRoom.execute(db, false, new Callable<ProblemDto>() {
      @Override
      public ProblemDto call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProblemId = CursorUtil.getColumnIndexOrThrow(_cursor, "problemId");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfCareer = CursorUtil.getColumnIndexOrThrow(_cursor, "career");
          final int _cursorIndexOfSentence = CursorUtil.getColumnIndexOrThrow(_cursor, "sentence");
          final int _cursorIndexOfTranslation = CursorUtil.getColumnIndexOrThrow(_cursor, "translation");
          final int _cursorIndexOfRandomNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "randomNumber");
          final ProblemDto _result;
          if(_cursor.moveToFirst()) {
            final long _tmpProblemId;
            _tmpProblemId = _cursor.getLong(_cursorIndexOfProblemId);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpCareer;
            _tmpCareer = _cursor.getString(_cursorIndexOfCareer);
            final String _tmpSentence;
            _tmpSentence = _cursor.getString(_cursorIndexOfSentence);
            final String _tmpTranslation;
            _tmpTranslation = _cursor.getString(_cursorIndexOfTranslation);
            final int _tmpRandomNumber;
            _tmpRandomNumber = _cursor.getInt(_cursorIndexOfRandomNumber);
            _result = new ProblemDto(_tmpProblemId,_tmpCategory,_tmpCareer,_tmpSentence,_tmpTranslation,_tmpRandomNumber);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object isContain(final long id, final Continuation<? super String> continuation) {
    // EXISTS yields 1 when a row with this id exists and 0 otherwise, and a SELECT without FROM
    // returns exactly one row.
    final String _sql = "select EXISTS (select * from PROBLEM where id=?) as success";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return CoroutinesRoom.execute(db, false, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final String _result;
          if(_cursor.moveToFirst()) {
            // The 0 or 1 result is read as text, so callers receive "1" or "0" rather than a
            // boolean.
            _result = _cursor.getString(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
