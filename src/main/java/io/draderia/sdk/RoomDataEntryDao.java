/*
 * Implements DataEntryDao on Room for the data_entries table, whose rows hold a data string from
 * the payload converter, a millisecond date and a numeric id. Every method hands a Callable to
 * CoroutinesRoom.execute and returns its suspend result. Writes pass true as the transaction flag
 * and also open their own transaction, while count and getPage pass a cancellation signal. The
 * fixed delete statements are built once per DAO as SharedSQLiteStatement and must be acquired and
 * released around each use. deleteByIds compiles its own statement because its placeholder count
 * varies.
 */
package io.draderia.sdk;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class RoomDataEntryDao implements DataEntryDao {
   private final RoomDatabase __db;
   /**
    * Turns a DataRecord into the stored data string on insert, and turns that string back into a
    * DataRecord when pages are read.
    */
   private final DataRecordConverter __payloadConverter;
   /**
    * Converts the date column between Date and epoch milliseconds; a null date is bound as SQL
    * NULL.
    */
   private final DateConverter __dateConverter;
   private final EntityInsertionAdapter<DataEntryEntity> __insertionAdapterOfDataEntryEntity;
   /**
    * Delete statements with fixed SQL are reused across calls; every use pairs acquire with
    * release.
    */
   private final SharedSQLiteStatement deleteAllStatement;
   private final SharedSQLiteStatement deleteOldestStatement;
   private final SharedSQLiteStatement deleteBeforeStatement;

   public RoomDataEntryDao(RoomDatabase __db) {
      this.__db = __db;
      this.__payloadConverter = new DataRecordConverter();
      this.__dateConverter = new DateConverter();
      this.__insertionAdapterOfDataEntryEntity = new EntityInsertionAdapter<DataEntryEntity>(__db) {
         @Override
         protected String createQuery() {
            // OR REPLACE overwrites a row whose id already exists instead of failing, and nullif
            // turns an id of 0 into NULL, so an entity with id 0 is inserted without an explicit
            // id.
            return "INSERT OR REPLACE INTO `data_entries` (`data`,`date`,`id`) VALUES (?,?,nullif(?, 0))";
         }

         @Override
         protected void bind(SupportSQLiteStatement stmt, DataEntryEntity entity) {
            // Bind positions follow the column list: data at 1, date at 2, id at 3; a null string
            // or date becomes SQL NULL.
            String _tmpData = RoomDataEntryDao.this.__payloadConverter.encryptRecord(entity.getData());
            if (_tmpData == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, _tmpData);
            }
            Long _tmpDate = RoomDataEntryDao.this.__dateConverter.toTimestamp(entity.getDate());
            if (_tmpDate == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindLong(2, _tmpDate);
            }
            stmt.bindLong(3, entity.getId());
         }
      };
      this.deleteAllStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM data_entries";
         }
      };
      this.deleteOldestStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // Deletes the given number of rows with the earliest dates, or every row if fewer
            // exist: a count of 5 on 3 rows removes all 3. Among equal dates, SQLite picks which
            // rows go.
            return "DELETE FROM data_entries WHERE id IN (SELECT id FROM data_entries ORDER BY date ASC LIMIT ?)";
         }
      };
      this.deleteBeforeStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // Only strictly earlier rows match: a row dated exactly at the cutoff stays, and a row
            // with a NULL date never matches.
            return "DELETE FROM data_entries WHERE date < ?";
         }
      };
   }

   @Override
   public Object insert(DataEntryEntity entry, Continuation completion) {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the row
      // back.
      return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            RoomDataEntryDao.this.__db.beginTransaction();

            try {
               RoomDataEntryDao.this.__insertionAdapterOfDataEntryEntity.insert(entry);
               RoomDataEntryDao.this.__db.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               RoomDataEntryDao.this.__db.endTransaction();
            }
         }
      }, completion);
   }

   @Override
   public Object count(Continuation completion) {
      // The query takes no arguments; release in the finally block below returns it to Room's
      // pool.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM data_entries", 0);
      CancellationSignal _cancel = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.__db, false, _cancel, new Callable<Integer>() {
         @Override
         public Integer call() {
            Cursor _cursor = DBUtil.query(RoomDataEntryDao.this.__db, _statement, false, (CancellationSignal) null);

            try {
               // COUNT(*) returns one row; the 0 branch covers only a cursor with no row.
               return _cursor.moveToFirst() ? Integer.valueOf(_cursor.getInt(0)) : Integer.valueOf(0);
            } finally {
               _cursor.close();
               _statement.release();
            }
         }
      }, completion);
   }

   @Override
   public Object deleteAll(Continuation completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
         @Override
         public Integer call() {
            // The shared statement is released in the outer finally even if the transaction fails,
            // so the next call can acquire it again.
            SupportSQLiteStatement _stmt = RoomDataEntryDao.this.deleteAllStatement.acquire();

            Integer _result;
            try {
               RoomDataEntryDao.this.__db.beginTransaction();

               try {
                  // executeUpdateDelete gives the number of rows removed, which becomes the
                  // suspend result.
                  _result = _stmt.executeUpdateDelete();
                  RoomDataEntryDao.this.__db.setTransactionSuccessful();
               } finally {
                  RoomDataEntryDao.this.__db.endTransaction();
               }
            } finally {
               RoomDataEntryDao.this.deleteAllStatement.release(_stmt);
            }

            return _result;
         }
      }, completion);
   }

   @Override
   public Object deleteOldest(int count, Continuation completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
         @Override
         public Integer call() {
            SupportSQLiteStatement _stmt = RoomDataEntryDao.this.deleteOldestStatement.acquire();
            // The count is bound before the transaction starts; the same statement object is
            // reused, so each call binds it again.
            _stmt.bindLong(1, (long) count);

            Integer _result;
            try {
               RoomDataEntryDao.this.__db.beginTransaction();

               try {
                  _result = _stmt.executeUpdateDelete();
                  RoomDataEntryDao.this.__db.setTransactionSuccessful();
               } finally {
                  RoomDataEntryDao.this.__db.endTransaction();
               }
            } finally {
               RoomDataEntryDao.this.deleteOldestStatement.release(_stmt);
            }

            return _result;
         }
      }, completion);
   }

   @Override
   public Object deleteBefore(long date, Continuation completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
         @Override
         public Integer call() {
            SupportSQLiteStatement _stmt = RoomDataEntryDao.this.deleteBeforeStatement.acquire();
            // The cutoff is compared with the stored epoch milliseconds, so it must be in that
            // unit.
            _stmt.bindLong(1, date);

            Integer _result;
            try {
               RoomDataEntryDao.this.__db.beginTransaction();

               try {
                  _result = _stmt.executeUpdateDelete();
                  RoomDataEntryDao.this.__db.setTransactionSuccessful();
               } finally {
                  RoomDataEntryDao.this.__db.endTransaction();
               }
            } finally {
               RoomDataEntryDao.this.deleteBeforeStatement.release(_stmt);
            }

            return _result;
         }
      }, completion);
   }

   @Override
   public Object getPage(long afterId, int limit, Continuation completion) {
      // Keyset paging by id: with ids 3, 7 and 9, afterId 0 and limit 2 return 3 and 7; the next
      // call passes 7 and gets 9.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM data_entries WHERE id > ? ORDER BY id ASC LIMIT ?", 2);
      _statement.bindLong(1, afterId);
      _statement.bindLong(2, (long) limit);
      CancellationSignal _cancel = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.__db, false, _cancel, new Callable<List<DataEntryEntity>>() {
         @Override
         public List<DataEntryEntity> call() {
            Cursor _cursor = DBUtil.query(RoomDataEntryDao.this.__db, _statement, false, (CancellationSignal) null);

            List<DataEntryEntity> _result;
            try {
               // Columns are looked up by name and a missing one throws, so their order in the
               // query does not matter.
               int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
               int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
               int _cursorIndexOfEntryId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               _result = new ArrayList<>(_cursor.getCount());

               while (_cursor.moveToNext()) {
                  String _tmpDataString = _cursor.isNull(_cursorIndexOfData) ? null : _cursor.getString(_cursorIndexOfData);
                  // A NULL data column reaches the converter's safe decode as null, and whatever
                  // it returns is stored in the entity unchanged.
                  DataRecord _tmpData = RoomDataEntryDao.this.__payloadConverter.decryptRecordSafely(_tmpDataString);
                  Long _tmpTimestamp = _cursor.isNull(_cursorIndexOfDate) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfDate));
                  Date _tmpDate = RoomDataEntryDao.this.__dateConverter.toDate(_tmpTimestamp);
                  // A NULL date throws and aborts the whole page, because the entity needs a date.
                  if (_tmpDate == null) {
                     throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                  }
                  long _tmpEntryId = _cursor.getLong(_cursorIndexOfEntryId);
                  _result.add(new DataEntryEntity(_tmpData, _tmpDate, _tmpEntryId));
               }
            } finally {
               // The cursor and query are released even when a row throws, so a failed page leaves
               // nothing open.
               _cursor.close();
               _statement.release();
            }

            return _result;
         }
      }, completion);
   }

   @Override
   public Object deleteByIds(List ids, Continuation completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
         @Override
         public Integer call() {
            // Placeholders match the list size, so three ids build WHERE id IN (?,?,?), bound in
            // list order starting at index 1.
            StringBuilder _stringBuilder = StringUtil.newStringBuilder();
            _stringBuilder.append("DELETE FROM data_entries WHERE id IN (");
            StringUtil.appendPlaceholders(_stringBuilder, ids.size());
            String _sql = _stringBuilder.append(")").toString();
            SupportSQLiteStatement _stmt = RoomDataEntryDao.this.__db.compileStatement(_sql);
            int _argIndex = 1;
            // Elements are unboxed for binding, so a null id throws before any row is deleted.
            for (Long _item : (List<Long>) ids) {
               _stmt.bindLong(_argIndex, _item);
               _argIndex++;
            }

            RoomDataEntryDao.this.__db.beginTransaction();

            Integer _result;
            try {
               _result = _stmt.executeUpdateDelete();
               RoomDataEntryDao.this.__db.setTransactionSuccessful();
            } finally {
               RoomDataEntryDao.this.__db.endTransaction();
            }

            return _result;
         }
      }, completion);
   }

   /**
    * Returns the shared immutable empty list; adding to it throws.
    */
   public static List emptyList() {
      return Collections.EMPTY_LIST;
   }
}
