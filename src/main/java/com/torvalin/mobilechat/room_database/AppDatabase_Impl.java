/*
 * Implements AppDatabase for one table, MessageEntity, at schema version 1. createOpenDelegate
 * supplies the steps Room runs when opening: creating the table and the master table that records
 * the identity hash, dropping it, and checking that the table on disk matches the expected
 * columns, where a mismatch returns a failed ValidationResult with both descriptions. The
 * invalidation tracker watches the same table, clearAllTables empties it, and messageDao lazily
 * builds one MessageDao_Impl shared by all callers.
 */
package com.torvalin.mobilechat.room_database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/**
 * Room database implementation for the MessageEntity schema, version 1. Room finds this class by
 * name when AppDatabase is built.
 */
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so a thread taking the unlocked fast path in messageDao sees a fully built DAO.
  private volatile MessageDao _messageDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The same hash is passed as both the identity and the legacy identity hash, and
    // createAllTables writes it into room_master_table for Room to compare on later opens.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "5e96e74c15456254d4039c72ff58340f", "5e96e74c15456254d4039c72ff58340f") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Only MessageID is NOT NULL and it is the primary key; every column, ChatClientType
        // included, is stored as TEXT.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `MessageEntity` (`MessageID` TEXT NOT NULL, `GroupID` TEXT, `ChatClientID` TEXT, `ChatClientType` TEXT, `DriverID` TEXT, `DriverName` TEXT, `ChatDesc` TEXT, `ChatMessage` TEXT, `DtSend` TEXT, `Status` TEXT, `Recipients` TEXT, PRIMARY KEY(`MessageID`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed row id keeps the master table at a single row when this
        // runs again.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5e96e74c15456254d4039c72ff58340f')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only MessageEntity is dropped; room_master_table stays.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `MessageEntity`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Connects the invalidation tracker to each newly opened connection.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(@NonNull final SQLiteConnection connection) {
        // In each Column the boolean is NOT NULL and the int is the primary-key position, so
        // MessageID is the single key column and the rest are nullable.
        final Map<String, TableInfo.Column> _columnsMessageEntity = new HashMap<String, TableInfo.Column>(11);
        _columnsMessageEntity.put("MessageID", new TableInfo.Column("MessageID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("GroupID", new TableInfo.Column("GroupID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("ChatClientID", new TableInfo.Column("ChatClientID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("ChatClientType", new TableInfo.Column("ChatClientType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("DriverID", new TableInfo.Column("DriverID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("DriverName", new TableInfo.Column("DriverName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("ChatDesc", new TableInfo.Column("ChatDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("ChatMessage", new TableInfo.Column("ChatMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("DtSend", new TableInfo.Column("DtSend", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("Status", new TableInfo.Column("Status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("Recipients", new TableInfo.Column("Recipients", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected table has no foreign keys or indices.
        final Set<TableInfo.ForeignKey> _foreignKeysMessageEntity = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesMessageEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageEntity = new TableInfo("MessageEntity", _columnsMessageEntity, _foreignKeysMessageEntity, _indicesMessageEntity);
        final TableInfo _existingMessageEntity = TableInfo.read(connection, "MessageEntity");
        // A mismatch returns a failed result whose message holds the expected and found table
        // descriptions.
        if (!_infoMessageEntity.equals(_existingMessageEntity)) {
          return new RoomOpenDelegate.ValidationResult(false, "MessageEntity(com.torvalin.mobilechat.room_database.MessageEntity).\n"
                  + " Expected:\n" + _infoMessageEntity + "\n"
                  + " Found:\n" + _existingMessageEntity);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are told about changes to MessageEntity only; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MessageEntity");
  }

  @Override
  public void clearAllTables() {
    // false because the table has no foreign keys.
    super.performClear(false, "MessageEntity");
  }

  @Override
  @NonNull
  protected Map<KClass<?>, List<KClass<?>>> getRequiredTypeConverterClasses() {
    final Map<KClass<?>, List<KClass<?>>> _typeConvertersMap = new HashMap<KClass<?>, List<KClass<?>>>();
    final List<KClass<?>> _messageDaoConverters = new ArrayList<KClass<?>>();
    // Whatever converters MessageDao_Impl reports are mapped to Kotlin classes and listed under
    // MessageDao.
    for (Class<?> _converter : MessageDao_Impl.getRequiredConverters()) {
      _messageDaoConverters.add(JvmClassMappingKt.getKotlinClass(_converter));
    }
    _typeConvertersMap.put(JvmClassMappingKt.getKotlinClass(MessageDao.class), _messageDaoConverters);
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<KClass<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecClasses() {
    final Set<KClass<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<KClass<? extends AutoMigrationSpec>>();
    // Empty: no auto-migration specs exist at version 1.
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> createAutoMigrations(@NonNull final Map<KClass<? extends AutoMigrationSpec>, ? extends AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    // No auto-migrations exist, so none are returned.
    return _autoMigrations;
  }

  @Override
  public MessageDao messageDao() {
    // Double-checked locking: the lock is taken only while no DAO exists, and the second check
    // inside it makes two racing threads share one instance.
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }
}
