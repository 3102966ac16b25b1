package torvilin.net.opicscripter.db.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Runs the statements of ScriptDao_Impl, FavoriteDao_Impl and FirebaseVersionDao_Impl the way the
 * other *_Impl classes do: each write in its own transaction, each read on Room's query executor
 * with its statement released once the cursor is closed.
 */
final class DaoStatements {
  private DaoStatements() {
  }

  interface CursorReader<T> {
    T read(Cursor cursor);
  }

  /** endTransaction in finally rolls the write back unless it returned normally. */
  static <T> Object write(final RoomDatabase db, final Callable<T> body,
      final Continuation<? super T> continuation) {
    return CoroutinesRoom.execute(db, true, () -> {
      db.beginTransaction();
      try {
        final T _result = body.call();
        db.setTransactionSuccessful();
        return _result;
      } finally {
        db.endTransaction();
      }
    }, continuation);
  }

  /** Runs a shared statement whose only parameter is the given id. */
  static Object update(final RoomDatabase db, final SharedSQLiteStatement shared, final long id,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, () -> {
      final SupportSQLiteStatement _stmt = shared.acquire();
      _stmt.bindLong(1, id);
      db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        db.endTransaction();
        shared.release(_stmt);
      }
    }, continuation);
  }

  /** Runs a query with no parameter when id is null, else with id bound to its one parameter. */
  static <T> Object query(final RoomDatabase db, final String sql, final Long id,
      final CursorReader<T> reader, final Continuation<? super T> continuation) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, id == null ? 0 : 1);
    if (id != null) {
      _statement.bindLong(1, id);
    }
    return CoroutinesRoom.execute(db, false, () -> {
      final Cursor _cursor = DBUtil.query(db, _statement, false, null);
      try {
        return reader.read(_cursor);
      } finally {
        _cursor.close();
        _statement.release();
      }
    }, continuation);
  }

  /** The first row, or null when there is none. */
  static <T> T first(Cursor cursor, CursorReader<T> row) {
    return cursor.moveToFirst() ? row.read(cursor) : null;
  }

  static <T> List<T> all(Cursor cursor, CursorReader<T> row) {
    final List<T> _result = new ArrayList<T>(cursor.getCount());
    while (cursor.moveToNext()) {
      _result.add(row.read(cursor));
    }
    return _result;
  }

  /** "1" when the query found a row and "0" otherwise, as ProblemDao_Impl.isContain answers. */
  static String exists(Cursor cursor) {
    return cursor.moveToFirst() ? "1" : "0";
  }
}
