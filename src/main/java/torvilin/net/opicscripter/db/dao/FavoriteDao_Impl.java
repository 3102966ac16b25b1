/*
 * Converts FavoriteDto objects to FAVORITE rows and back. The constructor prepares an insert, a
 * delete and an update adapter plus a shared delete-by-pid statement, all tied to one database.
 * Every public method hands its work to DaoStatements, so writes run in a transaction, reads run
 * on Room's query executor, and each result comes back through the given continuation.
 */
package torvilin.net.opicscripter.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import torvilin.net.opicscripter.db.entity.FavoriteDto;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements FavoriteDao over the FAVORITE table (_id, pid).
 */
public final class FavoriteDao_Impl implements FavoriteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FavoriteDto> __insertionAdapterOfFavoriteDto;

  private final EntityDeletionOrUpdateAdapter<FavoriteDto> __deletionAdapterOfFavoriteDto;

  private final EntityDeletionOrUpdateAdapter<FavoriteDto> __updateAdapterOfFavoriteDto;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFavorite;

  public FavoriteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavoriteDto = new EntityInsertionAdapter<FavoriteDto>(__db) {
      @Override
      public String createQuery() {
        // A DTO with id 0 becomes a new row with a fresh _id, while one with id 5 replaces row 5
        // if it exists.
        return "INSERT OR REPLACE INTO `FAVORITE` (`_id`,`pid`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteDto value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getProblem_id());
      }
    };
    this.__deletionAdapterOfFavoriteDto = new EntityDeletionOrUpdateAdapter<FavoriteDto>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FAVORITE` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteDto value) {
        // Rows are matched on _id alone, and the DTO's pid is ignored.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfFavoriteDto = new EntityDeletionOrUpdateAdapter<FavoriteDto>(__db) {
      @Override
      public String createQuery() {
        // _id is set to its own value, so the key stays the same. When no row has that _id,
        // nothing changes and no error is raised.
        return "UPDATE OR ABORT `FAVORITE` SET `_id` = ?,`pid` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteDto value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getProblem_id());
        stmt.bindLong(3, value.getId());
      }
    };
    this.__preparedStmtOfDeleteFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The schema does not make pid unique, so this removes every favorite row for the problem.
        return "Delete from FAVORITE where pid = ?";
      }
    };
  }

  private static FavoriteDto readFavorite(Cursor cursor) {
    // Columns are found by name, so the column order of SELECT * does not matter. A missing column
    // throws.
    final FavoriteDto _item = new FavoriteDto(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "pid")));
    _item.setId(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "_id")));
    return _item;
  }

  @Override
  public Object insertFavorite(final FavoriteDto favoriteDto, final Continuation<? super Unit> $completion) {
    return DaoStatements.write(__db, () -> {
      // The adapter's insert returns nothing here, so the caller is not told the _id SQLite
      // assigned.
      __insertionAdapterOfFavoriteDto.insert(favoriteDto);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteFavorite(final FavoriteDto favoriteDto, final Continuation<? super Unit> $completion) {
    return DaoStatements.write(__db, () -> {
      __deletionAdapterOfFavoriteDto.handle(favoriteDto);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteFavorite(final long pid, final Continuation<? super Unit> $completion) {
    return DaoStatements.update(__db, __preparedStmtOfDeleteFavorite, pid, $completion);
  }

  @Override
  public Object updateFavorite(final FavoriteDto favoriteDto, final Continuation<? super Unit> $completion) {
    return DaoStatements.write(__db, () -> {
      __updateAdapterOfFavoriteDto.handle(favoriteDto);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getFavorite(final Continuation<? super List<FavoriteDto>> $completion) {
    // Ascending _id lists favorites in the order they were added, and an empty table gives an
    // empty list.
    return DaoStatements.query(__db, "SELECT * FROM FAVORITE ORDER BY _id ASC", null,
        cursor -> DaoStatements.all(cursor, FavoriteDao_Impl::readFavorite), $completion);
  }

  @Override
  public Object isContain(final long pid, final Continuation<? super String> $completion) {
    // Several rows with the same pid still give "1".
    return DaoStatements.query(__db, "SELECT * FROM FAVORITE WHERE pid = ?", pid,
        DaoStatements::exists, $completion);
  }
}
