/*
 * Implements the message queries against SQLite. Each method runs its statement through
 * DBUtil.performBlocking on the held database: reads run read-only without a transaction, and
 * writes run in a write transaction. Reads resolve all eleven column indices by name and map each
 * row into a MessageEntity wrapped in a new Message. Inserts go through one reusable INSERT OR
 * REPLACE adapter whose bind order must match its column list. Each statement a method prepares
 * itself is closed in a finally block, so a throw while binding or reading still releases it.
 */
package com.torvalin.mobilechat.room_database;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl extends MessageDao {
  // The database every call runs against; its connections are lent only inside performBlocking
  // blocks.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insert, so the SQL text and bind logic live
  // in one place.
  private final EntityInsertAdapter<MessageEntity> __insertAdapterOfMessageEntity;

  // Needs the database before any query runs, since both fields are fixed here.
  public MessageDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfMessageEntity = new EntityInsertAdapter<MessageEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Placeholder n binds the nth listed column, so bind() must use indices 1 to 11 in exactly
        // this order. OR REPLACE swaps out a row with the same primary key, MessageID, as a whole,
        // so a field left null on the new entity stores NULL. For example, a stored DriverName "X"
        // becomes NULL when the replacing entity has no driver name.
        return "INSERT OR REPLACE INTO `MessageEntity` (`MessageID`,`GroupID`,`ChatClientID`,`ChatClientType`,`DriverID`,`DriverName`,`ChatDesc`,`ChatMessage`,`DtSend`,`Status`,`Recipients`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final MessageEntity entity) {
        // Each field binds NULL when it is null and text otherwise, with the index taken from its
        // position in the column list above.
        if (entity.getMessageID() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getMessageID());
        }
        if (entity.getGroupID() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getGroupID());
        }
        if (entity.getChatClientID() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getChatClientID());
        }
        // ChatClientType is stored as the text DBTypeConverters.toSerializedValue returns for it;
        // a null result binds NULL, and reads turn the text back with fromSerializedValue.
        final String _tmp = DBTypeConverters.toSerializedValue(entity.getChatClientType());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, _tmp);
        }
        if (entity.getDriverID() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getDriverID());
        }
        if (entity.getDriverName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getDriverName());
        }
        if (entity.getChatDesc() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getChatDesc());
        }
        if (entity.getChatMessage() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getChatMessage());
        }
        if (entity.getDtSend() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getDtSend());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getStatus());
        }
        // Recipients is stored as the JSON text Message.setRecipient produced; it is not parsed
        // here.
        if (entity.getRecipients() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getRecipients());
        }
      }
    };
  }

  @Override
  protected void insertOrUpdate(final MessageEntity MessageEntity) {
    // Write transaction (not read-only, in transaction); the adapter prepares, binds and runs the
    // insert on the lent connection.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfMessageEntity.insert(_connection, MessageEntity);
      // The block has no result, so null is returned only to satisfy the lambda's type.
      return null;
    });
  }

  @Override
  public void insertOrUpdate(final Message MessageRelation) {
    // Wraps the base method in a write transaction. The base calls insertOrUpdate(MessageEntity),
    // which dispatches to the override above and runs its own performBlocking call while this one
    // is active.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      super.insertOrUpdate(MessageRelation);
      // Unit.INSTANCE is only the block's value; nothing reaches the caller.
      return Unit.INSTANCE;
    });
  }

  @Override
  public List<Message> getAll() {
    // Returns every stored message in whatever order SQLite yields, because there is no ORDER BY.
    final String _sql = "SELECT * FROM messageentity";
    // Read-only access and no transaction, matching a plain SELECT.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Indices are looked up by name once, before any row is stepped. A result missing one of
        // these columns throws here, before any Message is built.
        final int _columnIndexOfMessageID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "MessageID");
        final int _columnIndexOfGroupID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "GroupID");
        final int _columnIndexOfChatClientID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ChatClientID");
        final int _columnIndexOfChatClientType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ChatClientType");
        final int _columnIndexOfDriverID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DriverID");
        final int _columnIndexOfDriverName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DriverName");
        final int _columnIndexOfChatDesc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ChatDesc");
        final int _columnIndexOfChatMessage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ChatMessage");
        final int _columnIndexOfDtSend = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DtSend");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Status");
        final int _columnIndexOfRecipients = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Recipients");
        // Starts empty, so a table with no rows yields an empty list rather than null.
        final List<Message> _result = new ArrayList<Message>();
        // step() moves to the next row and returns false once the rows run out, ending the loop.
        while (_stmt.step()) {
          final Message _item;
          final MessageEntity _tmpMessageEntity;
          // A row whose eleven columns are all NULL leaves the entity null, yet a Message is still
          // added around it, so callers can see getMessageEntity() return null. A single non-null
          // column is enough to build the entity.
          if (_stmt.isNull(_columnIndexOfMessageID) && _stmt.isNull(_columnIndexOfGroupID) && _stmt.isNull(_columnIndexOfChatClientID) && _stmt.isNull(_columnIndexOfChatClientType) && _stmt.isNull(_columnIndexOfDriverID) && _stmt.isNull(_columnIndexOfDriverName) && _stmt.isNull(_columnIndexOfChatDesc) && _stmt.isNull(_columnIndexOfChatMessage) && _stmt.isNull(_columnIndexOfDtSend) && _stmt.isNull(_columnIndexOfStatus) && _stmt.isNull(_columnIndexOfRecipients)) {
            _tmpMessageEntity = null;
          } else {
            // Each column is copied through its setter, with SQL NULL passed on as Java null.
            _tmpMessageEntity = new MessageEntity();
            if (_stmt.isNull(_columnIndexOfMessageID)) {
              _tmpMessageEntity.setMessageID(null);
            } else {
              _tmpMessageEntity.setMessageID(_stmt.getText(_columnIndexOfMessageID));
            }
            if (_stmt.isNull(_columnIndexOfGroupID)) {
              _tmpMessageEntity.setGroupID(null);
            } else {
              _tmpMessageEntity.setGroupID(_stmt.getText(_columnIndexOfGroupID));
            }
            if (_stmt.isNull(_columnIndexOfChatClientID)) {
              _tmpMessageEntity.setChatClientID(null);
            } else {
              _tmpMessageEntity.setChatClientID(_stmt.getText(_columnIndexOfChatClientID));
            }
            // The type column is read as text, or null, and only then converted, because the
            // entity holds a ChatClientType rather than a string.
            final String _tmp;
            if (_stmt.isNull(_columnIndexOfChatClientType)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getText(_columnIndexOfChatClientType);
            }
            _tmpMessageEntity.setChatClientType(DBTypeConverters.fromSerializedValue(_tmp));
            if (_stmt.isNull(_columnIndexOfDriverID)) {
              _tmpMessageEntity.setDriverID(null);
            } else {
              _tmpMessageEntity.setDriverID(_stmt.getText(_columnIndexOfDriverID));
            }
            if (_stmt.isNull(_columnIndexOfDriverName)) {
              _tmpMessageEntity.setDriverName(null);
            } else {
              _tmpMessageEntity.setDriverName(_stmt.getText(_columnIndexOfDriverName));
            }
            if (_stmt.isNull(_columnIndexOfChatDesc)) {
              _tmpMessageEntity.setChatDesc(null);
            } else {
              _tmpMessageEntity.setChatDesc(_stmt.getText(_columnIndexOfChatDesc));
            }
            if (_stmt.isNull(_columnIndexOfChatMessage)) {
              _tmpMessageEntity.setChatMessage(null);
            } else {
              _tmpMessageEntity.setChatMessage(_stmt.getText(_columnIndexOfChatMessage));
            }
            if (_stmt.isNull(_columnIndexOfDtSend)) {
              _tmpMessageEntity.setDtSend(null);
            } else {
              _tmpMessageEntity.setDtSend(_stmt.getText(_columnIndexOfDtSend));
            }
            if (_stmt.isNull(_columnIndexOfStatus)) {
              _tmpMessageEntity.setStatus(null);
            } else {
              _tmpMessageEntity.setStatus(_stmt.getText(_columnIndexOfStatus));
            }
            if (_stmt.isNull(_columnIndexOfRecipients)) {
              _tmpMessageEntity.setRecipients(null);
            } else {
              _tmpMessageEntity.setRecipients(_stmt.getText(_columnIndexOfRecipients));
            }
          }
          // setMessageEntity also clears the Message's recipient cache, so the Recipients JSON is
          // parsed only on the first getRecipient call.
          _item = new Message();
          _item.setMessageEntity(_tmpMessageEntity);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Runs whether mapping succeeds or throws, so the prepared statement is always released.
        _stmt.close();
      }
    });
  }

  @Override
  public Message findByID(final String messageID) {
    // LIKE makes the argument a pattern: "a%" matches any ID starting with "a" or "A", since
    // SQLite's LIKE ignores ASCII case. LIMIT 1 keeps one of the matches, with no ORDER BY to
    // choose which.
    final String _sql = "SELECT * FROM messageentity WHERE MessageID LIKE ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null ID binds NULL, and "MessageID LIKE NULL" is never true, so the method then
        // returns null.
        if (messageID == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, messageID);
        }
        final int _columnIndexOfMessageID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "MessageID");
        final int _columnIndexOfGroupID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "GroupID");
        final int _columnIndexOfChatClientID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ChatClientID");
        final int _columnIndexOfChatClientType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ChatClientType");
        final int _columnIndexOfDriverID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DriverID");
        final int _columnIndexOfDriverName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DriverName");
        final int _columnIndexOfChatDesc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ChatDesc");
        final int _columnIndexOfChatMessage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ChatMessage");
        final int _columnIndexOfDtSend = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DtSend");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Status");
        final int _columnIndexOfRecipients = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Recipients");
        final Message _result;
        // Only one row is read; if none matched, the result is null.
        if (_stmt.step()) {
          final Message _item;
          final MessageEntity _tmpMessageEntity;
          if (_stmt.isNull(_columnIndexOfMessageID) && _stmt.isNull(_columnIndexOfGroupID) && _stmt.isNull(_columnIndexOfChatClientID) && _stmt.isNull(_columnIndexOfChatClientType) && _stmt.isNull(_columnIndexOfDriverID) && _stmt.isNull(_columnIndexOfDriverName) && _stmt.isNull(_columnIndexOfChatDesc) && _stmt.isNull(_columnIndexOfChatMessage) && _stmt.isNull(_columnIndexOfDtSend) && _stmt.isNull(_columnIndexOfStatus) && _stmt.isNull(_columnIndexOfRecipients)) {
            _tmpMessageEntity = null;
          } else {
            _tmpMessageEntity = new MessageEntity();
            if (_stmt.isNull(_columnIndexOfMessageID)) {
              _tmpMessageEntity.setMessageID(null);
            } else {
              _tmpMessageEntity.setMessageID(_stmt.getText(_columnIndexOfMessageID));
            }
            if (_stmt.isNull(_columnIndexOfGroupID)) {
              _tmpMessageEntity.setGroupID(null);
            } else {
              _tmpMessageEntity.setGroupID(_stmt.getText(_columnIndexOfGroupID));
            }
            if (_stmt.isNull(_columnIndexOfChatClientID)) {
              _tmpMessageEntity.setChatClientID(null);
            } else {
              _tmpMessageEntity.setChatClientID(_stmt.getText(_columnIndexOfChatClientID));
            }
            final String _tmp;
            if (_stmt.isNull(_columnIndexOfChatClientType)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getText(_columnIndexOfChatClientType);
            }
            _tmpMessageEntity.setChatClientType(DBTypeConverters.fromSerializedValue(_tmp));
            if (_stmt.isNull(_columnIndexOfDriverID)) {
              _tmpMessageEntity.setDriverID(null);
            } else {
              _tmpMessageEntity.setDriverID(_stmt.getText(_columnIndexOfDriverID));
            }
            if (_stmt.isNull(_columnIndexOfDriverName)) {
              _tmpMessageEntity.setDriverName(null);
            } else {
              _tmpMessageEntity.setDriverName(_stmt.getText(_columnIndexOfDriverName));
            }
            if (_stmt.isNull(_columnIndexOfChatDesc)) {
              _tmpMessageEntity.setChatDesc(null);
            } else {
              _tmpMessageEntity.setChatDesc(_stmt.getText(_columnIndexOfChatDesc));
            }
            if (_stmt.isNull(_columnIndexOfChatMessage)) {
              _tmpMessageEntity.setChatMessage(null);
            } else {
              _tmpMessageEntity.setChatMessage(_stmt.getText(_columnIndexOfChatMessage));
            }
            if (_stmt.isNull(_columnIndexOfDtSend)) {
              _tmpMessageEntity.setDtSend(null);
            } else {
              _tmpMessageEntity.setDtSend(_stmt.getText(_columnIndexOfDtSend));
            }
            if (_stmt.isNull(_columnIndexOfStatus)) {
              _tmpMessageEntity.setStatus(null);
            } else {
              _tmpMessageEntity.setStatus(_stmt.getText(_columnIndexOfStatus));
            }
            if (_stmt.isNull(_columnIndexOfRecipients)) {
              _tmpMessageEntity.setRecipients(null);
            } else {
              _tmpMessageEntity.setRecipients(_stmt.getText(_columnIndexOfRecipients));
            }
          }
          // Mapped exactly as in getAll, including the chance of a Message whose entity is null.
          _item = new Message();
          _item.setMessageEntity(_tmpMessageEntity);
          _result = _item;
        } else {
          // No matching row gives null, not an empty Message, so callers must check for it.
          _result = null;
        }
        return _result;
      } finally {
        // Closes the statement even when binding or mapping throws.
        _stmt.close();
      }
    });
  }

  @Override
  public List<Message> getAllByGroupID(final String groupID) {
    // Returns every row whose GroupID matches the pattern, with the same wildcard and case rules
    // as findByID.
    final String _sql = "SELECT * FROM messageentity WHERE GroupID LIKE ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null group binds NULL, which LIKE never matches, so the result is an empty list.
        if (groupID == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, groupID);
        }
        final int _columnIndexOfMessageID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "MessageID");
        final int _columnIndexOfGroupID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "GroupID");
        final int _columnIndexOfChatClientID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ChatClientID");
        final int _columnIndexOfChatClientType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ChatClientType");
        final int _columnIndexOfDriverID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DriverID");
        final int _columnIndexOfDriverName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DriverName");
        final int _columnIndexOfChatDesc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ChatDesc");
        final int _columnIndexOfChatMessage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ChatMessage");
        final int _columnIndexOfDtSend = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DtSend");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Status");
        final int _columnIndexOfRecipients = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Recipients");
        // Starts empty, so an unmatched group gives an empty list, never null.
        final List<Message> _result = new ArrayList<Message>();
        while (_stmt.step()) {
          final Message _item;
          final MessageEntity _tmpMessageEntity;
          if (_stmt.isNull(_columnIndexOfMessageID) && _stmt.isNull(_columnIndexOfGroupID) && _stmt.isNull(_columnIndexOfChatClientID) && _stmt.isNull(_columnIndexOfChatClientType) && _stmt.isNull(_columnIndexOfDriverID) && _stmt.isNull(_columnIndexOfDriverName) && _stmt.isNull(_columnIndexOfChatDesc) && _stmt.isNull(_columnIndexOfChatMessage) && _stmt.isNull(_columnIndexOfDtSend) && _stmt.isNull(_columnIndexOfStatus) && _stmt.isNull(_columnIndexOfRecipients)) {
            _tmpMessageEntity = null;
          } else {
            _tmpMessageEntity = new MessageEntity();
            if (_stmt.isNull(_columnIndexOfMessageID)) {
              _tmpMessageEntity.setMessageID(null);
            } else {
              _tmpMessageEntity.setMessageID(_stmt.getText(_columnIndexOfMessageID));
            }
            if (_stmt.isNull(_columnIndexOfGroupID)) {
              _tmpMessageEntity.setGroupID(null);
            } else {
              _tmpMessageEntity.setGroupID(_stmt.getText(_columnIndexOfGroupID));
            }
            if (_stmt.isNull(_columnIndexOfChatClientID)) {
              _tmpMessageEntity.setChatClientID(null);
            } else {
              _tmpMessageEntity.setChatClientID(_stmt.getText(_columnIndexOfChatClientID));
            }
            final String _tmp;
            if (_stmt.isNull(_columnIndexOfChatClientType)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getText(_columnIndexOfChatClientType);
            }
            _tmpMessageEntity.setChatClientType(DBTypeConverters.fromSerializedValue(_tmp));
            if (_stmt.isNull(_columnIndexOfDriverID)) {
              _tmpMessageEntity.setDriverID(null);
            } else {
              _tmpMessageEntity.setDriverID(_stmt.getText(_columnIndexOfDriverID));
            }
            if (_stmt.isNull(_columnIndexOfDriverName)) {
              _tmpMessageEntity.setDriverName(null);
            } else {
              _tmpMessageEntity.setDriverName(_stmt.getText(_columnIndexOfDriverName));
            }
            if (_stmt.isNull(_columnIndexOfChatDesc)) {
              _tmpMessageEntity.setChatDesc(null);
            } else {
              _tmpMessageEntity.setChatDesc(_stmt.getText(_columnIndexOfChatDesc));
            }
            if (_stmt.isNull(_columnIndexOfChatMessage)) {
              _tmpMessageEntity.setChatMessage(null);
            } else {
              _tmpMessageEntity.setChatMessage(_stmt.getText(_columnIndexOfChatMessage));
            }
            if (_stmt.isNull(_columnIndexOfDtSend)) {
              _tmpMessageEntity.setDtSend(null);
            } else {
              _tmpMessageEntity.setDtSend(_stmt.getText(_columnIndexOfDtSend));
            }
            if (_stmt.isNull(_columnIndexOfStatus)) {
              _tmpMessageEntity.setStatus(null);
            } else {
              _tmpMessageEntity.setStatus(_stmt.getText(_columnIndexOfStatus));
            }
            if (_stmt.isNull(_columnIndexOfRecipients)) {
              _tmpMessageEntity.setRecipients(null);
            } else {
              _tmpMessageEntity.setRecipients(_stmt.getText(_columnIndexOfRecipients));
            }
          }
          // Each row gets its own Message, so a parsed recipient cache is never shared between
          // rows.
          _item = new Message();
          _item.setMessageEntity(_tmpMessageEntity);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteAll() {
    // Empties the table in one statement; the schema stays and later inserts work as before.
    final String _sql = "DELETE FROM messageentity";
    // Write transaction, so a failed delete leaves the table as it was.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // One step runs the DELETE; no rows come back to read.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int updateDriver(final String chatClientID, final String driverID,
      final String driverName) {
    // Uses = rather than LIKE, so only rows with exactly this ChatClientID change, and wildcard
    // characters have no special meaning.
    final String _sql = "UPDATE MessageEntity SET DriverID = ?, DriverName = ? WHERE ChatClientID = ?";
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Placeholders bind in SQL order: driverID at 1, driverName at 2, chatClientID at 3.
        // Mixing them up would write IDs into the wrong column or filter on a driver value.
        int _argIndex = 1;
        if (driverID == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, driverID);
        }
        _argIndex = 2;
        if (driverName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, driverName);
        }
        _argIndex = 3;
        // A null chatClientID binds NULL, and "ChatClientID = NULL" is never true in SQL, so no
        // row changes and the count is 0.
        if (chatClientID == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatClientID);
        }
        _stmt.step();
        // Returns the connection's count of changed rows. For example, three messages sharing
        // ChatClientID "c1" give 3, and no match gives 0.
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    });
  }

  // Lists no converter classes; the ChatClientType conversion here uses static DBTypeConverters
  // methods directly.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
