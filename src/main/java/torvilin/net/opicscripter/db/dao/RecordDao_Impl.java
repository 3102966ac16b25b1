/*
 * Stores and reads RecordDto rows in the RECORD table through suspend calls run by Room's
 * coroutine support. The constructor builds one insertion adapter and two deletion-or-update
 * adapters over the shared RoomDatabase; each pairs a fixed SQL statement with a bind method that
 * copies entity fields into its placeholders. The three write methods run their adapter inside an
 * explicit transaction through CoroutinesRoom.execute. getAllRecord acquires a pooled query, maps
 * each cursor row back into a RecordDto and releases the query afterwards.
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

import torvilin.net.opicscripter.db.entity.RecordDto;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class RecordDao_Impl implements RecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecordDto> __insertionAdapterOfRecordDto;

  private final EntityDeletionOrUpdateAdapter<RecordDto> __deletionAdapterOfRecordDto;

  private final EntityDeletionOrUpdateAdapter<RecordDto> __updateAdapterOfRecordDto;

  public RecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordDto = new EntityInsertionAdapter<RecordDto>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an object with id 0 is never written under id 0
        // itself. A nonzero id that already exists, such as 5, has its row replaced instead of
        // raising a conflict.
        return "INSERT OR REPLACE INTO `RECORD` (`id`,`script_id`,`record_path`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordDto value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getScript_id());
        // A null path is bound as SQL NULL explicitly instead of being handed to bindString.
        if (value.getRecord_path() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRecord_path());
        }
      }
    };
    this.__deletionAdapterOfRecordDto = new EntityDeletionOrUpdateAdapter<RecordDto>(__db) {
      @Override
      public String createQuery() {
        // Only the id decides which row goes, so the object's other fields do not affect the
        // delete.
        return "DELETE FROM `RECORD` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordDto value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfRecordDto = new EntityDeletionOrUpdateAdapter<RecordDto>(__db) {
      @Override
      public String createQuery() {
        // A constraint conflict aborts this statement, and the exception leaves the surrounding
        // transaction unmarked, so nothing from it is kept.
        return "UPDATE OR ABORT `RECORD` SET `id` = ?,`script_id` = ?,`record_path` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordDto value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getScript_id());
        if (value.getRecord_path() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRecord_path());
        }
        // Placeholder 4 selects the row and placeholder 1 writes the same id back, so an update
        // never moves a row to another id.
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public Object insertRecord(final RecordDto recordDto, Continuation<? super Unit> $completion) {
    // If insert throws, endTransaction in the finally block runs without setTransactionSuccessful,
    // so the change is rolled back and the exception reaches the caller.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRecordDto.insert(recordDto);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteRecord(final RecordDto recordDto, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the affected row count, which is dropped here, so deleting an id with
          // no stored row completes without error.
          __deletionAdapterOfRecordDto.handle(recordDto);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateRecord(final RecordDto recordDto, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfRecordDto.handle(recordDto);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllRecord(Continuation<? super List<RecordDto>> $completion) {
    final String _sql = "SELECT * FROM RECORD ORDER BY id DESC";
    // The pooled statement takes zero arguments, and the finally block releases it after the
    // cursor closes, whether mapping succeeds or throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<RecordDto>>() {
      @Override
      public List<RecordDto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are resolved by name once, before the loop, and a missing column throws before
          // any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfscript_id = CursorUtil.getColumnIndexOrThrow(_cursor, "script_id");
          final int _cursorIndexOfrecord_path = CursorUtil.getColumnIndexOrThrow(_cursor, "record_path");
          // Rows come newest first, by descending id. An empty table gives an empty list.
          final List<RecordDto> _result = new ArrayList<RecordDto>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecordDto _item;
            final long _tmpScript_id;
            _tmpScript_id = _cursor.getLong(_cursorIndexOfscript_id);
            final String _tmpRecord_path;
            _tmpRecord_path = _cursor.getString(_cursorIndexOfrecord_path);
            // The constructor takes only script_id and path, so the id read from the row is set on
            // the object afterwards.
            _item = new RecordDto(_tmpScript_id,_tmpRecord_path);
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
    }, $completion);
  }
}
