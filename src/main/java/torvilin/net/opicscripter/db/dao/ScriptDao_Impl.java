/*
 * Converts ScriptDto objects to SCRIPT rows and back. The constructor prepares insert, delete and
 * update adapters that share bindFields for pid, sentence and translation, plus two shared delete
 * statements, one keyed on _id and one on pid. Writes go through DaoStatements.write or update in
 * a transaction. Reads go through DaoStatements.query, which turns rows into DTOs with readScript,
 * using first for one row and all for a list.
 */
package torvilin.net.opicscripter.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import torvilin.net.opicscripter.db.entity.ScriptDto;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements ScriptDao over the SCRIPT table (_id, pid, sentence, translation). Reads return null
 * or an empty list when no row matches.
 */
public final class ScriptDao_Impl implements ScriptDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ScriptDto> __insertionAdapterOfScriptDto;

  private final EntityDeletionOrUpdateAdapter<ScriptDto> __deletionAdapterOfScriptDto;

  private final EntityDeletionOrUpdateAdapter<ScriptDto> __updateAdapterOfScriptDto;

  private final SharedSQLiteStatement __preparedStmtOfDeleteScript;

  private final SharedSQLiteStatement __preparedStmtOfDeleteScriptAll;

  public ScriptDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScriptDto = new EntityInsertionAdapter<ScriptDto>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an unset id of 0 into NULL, so SQLite assigns a new _id.
        return "INSERT OR REPLACE INTO `SCRIPT` (`_id`,`pid`,`sentence`,`translation`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScriptDto value) {
        // Place 1 holds _id, and bindFields fills places 2 to 4 in the column order of the INSERT.
        stmt.bindLong(1, value.getId());
        bindFields(stmt, value);
      }
    };
    this.__deletionAdapterOfScriptDto = new EntityDeletionOrUpdateAdapter<ScriptDto>(__db) {
      @Override
      public String createQuery() {
        // Matches on _id alone, so the DTO's other fields do not matter.
        return "DELETE FROM `SCRIPT` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScriptDto value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfScriptDto = new EntityDeletionOrUpdateAdapter<ScriptDto>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `SCRIPT` SET `_id` = ?,`pid` = ?,`sentence` = ?,`translation` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScriptDto value) {
        stmt.bindLong(1, value.getId());
        bindFields(stmt, value);
        // Place 5 is the WHERE key. Binding the same id at 1 and 5 keeps the row's key unchanged.
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfDeleteScript = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes at most one row, the one with this key.
        return "Delete from SCRIPT where _id = ?";
      }
    };
    this.__preparedStmtOfDeleteScriptAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every script of one problem. For example, pid 3 with scripts 4, 9 and 12 loses
        // all three.
        return "Delete from SCRIPT where pid = ?";
      }
    };
  }

  /** Binds pid, sentence and translation to places 2 to 4; a null text is stored as NULL. */
  private static void bindFields(SupportSQLiteStatement stmt, ScriptDto value) {
    stmt.bindLong(2, value.getPid());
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

  private static ScriptDto readScript(Cursor cursor) {
    // Columns are found by name. _id is set after construction because the constructor takes only
    // pid, sentence and translation.
    final ScriptDto _item = new ScriptDto(
        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "pid")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "sentence")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "translation")));
    _item.setId(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "_id")));
    return _item;
  }

  @Override
  public Object insertScript(final ScriptDto scriptDto, final Continuation<? super Long> $completion) {
    // insertAndReturnId gives the row id. For an id of 0 that is the new _id, e.g. 8 when rows 1
    // to 7 exist and no higher id was ever used. A nonzero id comes back unchanged after the
    // replace.
    return DaoStatements.write(__db, () -> __insertionAdapterOfScriptDto.insertAndReturnId(scriptDto), $completion);
  }

  @Override
  public Object deleteScript(final ScriptDto scriptDto, final Continuation<? super Unit> $completion) {
    return DaoStatements.write(__db, () -> {
      __deletionAdapterOfScriptDto.handle(scriptDto);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteScript(final long scriptId, final Continuation<? super Unit> $completion) {
    return DaoStatements.update(__db, __preparedStmtOfDeleteScript, scriptId, $completion);
  }

  @Override
  public Object deleteScriptAll(final long problemId, final Continuation<? super Unit> $completion) {
    return DaoStatements.update(__db, __preparedStmtOfDeleteScriptAll, problemId, $completion);
  }

  @Override
  public Object updateScript(final ScriptDto scriptDto, final Continuation<? super Unit> $completion) {
    return DaoStatements.write(__db, () -> {
      __updateAdapterOfScriptDto.handle(scriptDto);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getAScriptFromProblemId(final long pid,
      final Continuation<? super List<ScriptDto>> $completion) {
    // Descending _id puts a problem's newest script first. A problem with no scripts gives an
    // empty list.
    return DaoStatements.query(__db, "SELECT * FROM SCRIPT WHERE pid = ? ORDER BY _id DESC", pid,
        cursor -> DaoStatements.all(cursor, ScriptDao_Impl::readScript), $completion);
  }

  @Override
  public Object getProblemScript(final long problemId, final Continuation<? super ScriptDto> $completion) {
    // The highest _id for the problem wins, the same row that heads the list from
    // getAScriptFromProblemId. null when the problem has none.
    return DaoStatements.query(__db, "SELECT * FROM SCRIPT WHERE pid = ? ORDER BY _id DESC LIMIT 1", problemId,
        cursor -> DaoStatements.first(cursor, ScriptDao_Impl::readScript), $completion);
  }

  @Override
  public Object getAllScript(final Continuation<? super List<ScriptDto>> $completion) {
    // Ascending _id lists scripts oldest first.
    return DaoStatements.query(__db, "SELECT * FROM SCRIPT ORDER BY _id ASC", null,
        cursor -> DaoStatements.all(cursor, ScriptDao_Impl::readScript), $completion);
  }

  @Override
  public Object getScript(final long id, final Continuation<? super ScriptDto> $completion) {
    return DaoStatements.query(__db, "SELECT * FROM SCRIPT WHERE _id = ?", id,
        cursor -> DaoStatements.first(cursor, ScriptDao_Impl::readScript), $completion);
  }

  @Override
  public Object getAllCount(final Continuation<? super Integer> $completion) {
    // COUNT(*) returns one row even for an empty table, and that row then holds 0.
    return DaoStatements.query(__db, "SELECT COUNT(*) FROM SCRIPT", null,
        cursor -> cursor.moveToFirst() ? cursor.getInt(0) : 0, $completion);
  }

  @Override
  public Object isExist(final long pid, final Continuation<? super String> $completion) {
    // "1" as soon as one script for the pid exists, however many there are.
    return DaoStatements.query(__db, "SELECT * FROM SCRIPT WHERE pid = ?", pid,
        DaoStatements::exists, $completion);
  }
}
