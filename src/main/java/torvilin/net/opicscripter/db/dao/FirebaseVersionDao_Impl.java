/*
 * Converts FirebaseVersionDto to FIREBASE_VERSION rows and back. The constructor prepares an
 * insert, a delete and an update adapter. The three writes run in a transaction through
 * DaoStatements.write, and the two reads use DaoStatements.query with no bound parameter, since
 * their SQL fixes the row id.
 */
package torvilin.net.opicscripter.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import torvilin.net.opicscripter.db.entity.FirebaseVersionDto;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements FirebaseVersionDao over the FIREBASE_VERSION table (_id, version). Both reads look
 * at the row with _id 1 and give null when it is missing.
 */
public final class FirebaseVersionDao_Impl implements FirebaseVersionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FirebaseVersionDto> __insertionAdapterOfFirebaseVersionDto;

  private final EntityDeletionOrUpdateAdapter<FirebaseVersionDto> __deletionAdapterOfFirebaseVersionDto;

  private final EntityDeletionOrUpdateAdapter<FirebaseVersionDto> __updateAdapterOfFirebaseVersionDto;

  public FirebaseVersionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFirebaseVersionDto = new EntityInsertionAdapter<FirebaseVersionDto>(__db) {
      @Override
      public String createQuery() {
        // _id is not auto-generated in the entity, so it is stored as given.
        return "INSERT OR REPLACE INTO `FIREBASE_VERSION` (`_id`,`version`) VALUES (?,?)";
      }

      // With OR REPLACE keyed on _id, inserting (1, 5) and then (1, 6) leaves one row whose
      // version is 6, which getFirebaseVersion then returns.
      @Override
      public void bind(SupportSQLiteStatement stmt, FirebaseVersionDto value) {
        stmt.bindLong(1, value.get_id());
        stmt.bindLong(2, value.getVersion());
      }
    };
    this.__deletionAdapterOfFirebaseVersionDto = new EntityDeletionOrUpdateAdapter<FirebaseVersionDto>(__db) {
      @Override
      public String createQuery() {
        // Matches on _id alone; the DTO's version plays no part.
        return "DELETE FROM `FIREBASE_VERSION` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FirebaseVersionDto value) {
        stmt.bindLong(1, value.get_id());
      }
    };
    this.__updateAdapterOfFirebaseVersionDto = new EntityDeletionOrUpdateAdapter<FirebaseVersionDto>(__db) {
      @Override
      public String createQuery() {
        // An update whose _id matches no row changes nothing and raises no error.
        return "UPDATE OR ABORT `FIREBASE_VERSION` SET `_id` = ?,`version` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FirebaseVersionDto value) {
        stmt.bindLong(1, value.get_id());
        stmt.bindLong(2, value.getVersion());
        stmt.bindLong(3, value.get_id());
      }
    };
  }

  @Override
  public Object insertFirebaseVersion(final FirebaseVersionDto firebaseVersionDto,
      final Continuation<? super Unit> $completion) {
    return DaoStatements.write(__db, () -> {
      __insertionAdapterOfFirebaseVersionDto.insert(firebaseVersionDto);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteFirebaseVersion(final FirebaseVersionDto firebaseVersionDto,
      final Continuation<? super Unit> $completion) {
    return DaoStatements.write(__db, () -> {
      __deletionAdapterOfFirebaseVersionDto.handle(firebaseVersionDto);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object updateFirebaseVersion(final FirebaseVersionDto firebaseVersionDto,
      final Continuation<? super Unit> $completion) {
    return DaoStatements.write(__db, () -> {
      __updateAdapterOfFirebaseVersionDto.handle(firebaseVersionDto);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getFirebaseVersion(final Continuation<? super Integer> $completion) {
    // Column 0 is version, the only selected column. A row stored under any _id other than 1 is
    // never read here.
    return DaoStatements.query(__db, "SELECT version from FIREBASE_VERSION where _id = 1", null,
        cursor -> DaoStatements.first(cursor, row -> row.getInt(0)), $completion);
  }

  @Override
  public Object getVersion(final Continuation<? super FirebaseVersionDto> $completion) {
    // _id and version are found by name, because SELECT * follows the table's own column order. A
    // missing column throws.
    return DaoStatements.query(__db, "SELECT * from FIREBASE_VERSION where _id = 1", null,
        cursor -> DaoStatements.first(cursor, row -> new FirebaseVersionDto(
            row.getInt(CursorUtil.getColumnIndexOrThrow(row, "_id")),
            row.getInt(CursorUtil.getColumnIndexOrThrow(row, "version")))), $completion);
  }
}
