/*
 * Stores and reads SampleScriptDto rows in the SCRIPT_SAMPLE table, each holding a problem id, a
 * sentence and its translation. The constructor builds three statement adapters over one shared
 * RoomDatabase: an insert-or-replace, a delete keyed on id, and an update that rewrites every
 * column of the row with a matching id. Insert, delete and update each hand a callable to
 * CoroutinesRoom.execute, and that callable wraps the adapter call in begin, mark-successful and
 * end transaction steps. getAllSampleScript runs a fixed SELECT, reads each cursor row into a new
 * SampleScriptDto and always closes the cursor and releases the pooled statement.
 */
package torvilin.net.opicscripter.db.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import torvilin.net.opicscripter.db.entity.SampleScriptDto;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SampleScriptDao_Impl implements SampleScriptDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SampleScriptDto> __insertionAdapterOfSampleScriptDto;

  private final EntityDeletionOrUpdateAdapter<SampleScriptDto> __deletionAdapterOfSampleScriptDto;

  private final EntityDeletionOrUpdateAdapter<SampleScriptDto> __updateAdapterOfSampleScriptDto;

  public SampleScriptDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSampleScriptDto = new EntityInsertionAdapter<SampleScriptDto>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL through nullif, so a fresh object is not stored under id 0.
        // Giving an existing id, such as 7, replaces that whole row, including sentence and
        // translation.
        return "INSERT OR REPLACE INTO `SCRIPT_SAMPLE` (`id`,`problem_id`,`sentence`,`translation`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SampleScriptDto value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getProblem_id());
        // Sentence and translation are each bound as SQL NULL when null, because bindString is
        // only called with a value.
        if (value.getSentence() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSentence());
        }
        if (value.getTranslation() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTranslation());
        }
      }
    };
    this.__deletionAdapterOfSampleScriptDto = new EntityDeletionOrUpdateAdapter<SampleScriptDto>(__db) {
      @Override
      public String createQuery() {
        // The row is chosen by id alone, so a stale object with changed text still deletes the row
        // that has its id.
        return "DELETE FROM `SCRIPT_SAMPLE` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SampleScriptDto value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSampleScriptDto = new EntityDeletionOrUpdateAdapter<SampleScriptDto>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint conflict fails the statement, and the caller's transaction
        // is then ended without being marked successful.
        return "UPDATE OR ABORT `SCRIPT_SAMPLE` SET `id` = ?,`problem_id` = ?,`sentence` = ?,`translation` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SampleScriptDto value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getProblem_id());
        if (value.getSentence() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSentence());
        }
        if (value.getTranslation() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTranslation());
        }
        // Placeholder 5 is the WHERE key; since it equals placeholder 1, the row keeps its id and
        // only problem_id, sentence and translation can change.
        stmt.bindLong(5, value.getId());
      }
    };
  }

  @Override
  public Object insertSampleScript(final SampleScriptDto sampleScriptDto,
      Continuation<? super Unit> $completion) {
    // The true flag asks Room to run this as a transaction. The explicit begin and end inside keep
    // the insert and its success mark together, so an exception from insert leaves nothing
    // written.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSampleScriptDto.insert(sampleScriptDto);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteSampleScript(final SampleScriptDto sampleScriptDto,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The row count that handle returns is ignored, so an id with no matching row completes
          // quietly.
          __deletionAdapterOfSampleScriptDto.handle(sampleScriptDto);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateSampleScript(final SampleScriptDto sampleScriptDto,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The same ignored count means an update of an id that is not stored changes nothing and
          // raises no error.
          __updateAdapterOfSampleScriptDto.handle(sampleScriptDto);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllSampleScript(Continuation<? super List<SampleScriptDto>> $completion) {
    // Rows with the same problem_id have no defined order among themselves, because the sort uses
    // only problem_id.
    final String _sql = "SELECT * FROM SCRIPT_SAMPLE ORDER BY problem_id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag runs this read outside a transaction. The statement acquired above is
    // released only in the finally block below.
    return CoroutinesRoom.execute(__db, false, new Callable<List<SampleScriptDto>>() {
      @Override
      public List<SampleScriptDto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is looked up once by name, and a missing column throws before the
          // loop starts.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfproblem_id = CursorUtil.getColumnIndexOrThrow(_cursor, "problem_id");
          final int _cursorIndexOfsentence = CursorUtil.getColumnIndexOrThrow(_cursor, "sentence");
          final int _cursorIndexOftranslation = CursorUtil.getColumnIndexOrThrow(_cursor, "translation");
          // The list is sized to the cursor's row count. With no rows it comes back empty, and the
          // rows come grouped by problem.
          final List<SampleScriptDto> _result = new ArrayList<SampleScriptDto>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SampleScriptDto _item;
            final long _tmpProblem_id;
            _tmpProblem_id = _cursor.getLong(_cursorIndexOfproblem_id);
            final String _tmpSentence;
            _tmpSentence = _cursor.getString(_cursorIndexOfsentence);
            final String _tmpTranslation;
            _tmpTranslation = _cursor.getString(_cursorIndexOftranslation);
            // The constructor takes problem_id, sentence and translation but no id, so the id read
            // from the row is applied with setId right after.
            _item = new SampleScriptDto(_tmpProblem_id,_tmpSentence,_tmpTranslation);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the statement is returned to its pool, on both the normal
          // path and the exception path.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
