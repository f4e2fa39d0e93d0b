/*
 * Describes one row of the "models" table, which records a model's table name, model class,
 * display name and version, and provides a single shared store that persists these rows through
 * DatabaseHelper. Until load() runs, the store's lookups query the database directly. After load()
 * sets its flag, lookups answer from an in-memory map keyed by table name. Writes go to the
 * database first and then to the map. Entries that save() puts in the map before load() are not
 * consulted by lookups until the flag is set. Equality uses only the table name, while matches()
 * also compares model class, version and, when both are known, row ids.
 */
package app.download.core.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.draverel.swan.annotations.ModelTable;
import com.draverel.swan.util.CollectionUtils;
import com.draverel.swan.util.Singleton;
import com.lanredor.browser.util.IoUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableInfo {
	/**
	 * create() supplies the single TableInfoStore that getStore() returns through store.get().
	 */
	private static final Singleton<TableInfoStore> store = new Singleton<TableInfoStore>() {

		@Override
		protected TableInfoStore create() {
			return new TableInfoStore();
		}
	};

	/**
	 * Row id in "models"; 0 means the row has not been stored yet, and insert() fills it from the
	 * id that SQLite assigns.
	 */
	public int _id;
	public int version;
	public String name;
	public final String tableName;
	public final String modelClass;

	TableInfo(String tableName, String modelClass) {
		this.tableName = tableName;
		this.modelClass = modelClass;
	}

	/**
	 * The result keeps _id at 0, so save() chooses between update and insert by looking the table
	 * name up.
	 */
	public static TableInfo fromModelTable(ModelTable table) {
		TableInfo tableInfo = new TableInfo(table.table(), table.model().getCanonicalName());
		tableInfo.name = table.name();
		tableInfo.version = table.version();
		return tableInfo;
	}

	/**
	 * The cursor must already be positioned on a row; columns are read by name.
	 */
	static TableInfo fromCursor(Cursor cursor) {
		String table = cursor.getString(cursor.getColumnIndex("tableName"));
		String model = cursor.getString(cursor.getColumnIndex("modelClass"));
		TableInfo tableInfo = new TableInfo(table, model);
		tableInfo._id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
		tableInfo.version = cursor.getInt(cursor.getColumnIndex("version"));
		tableInfo.name = cursor.getString(cursor.getColumnIndex("name"));
		return tableInfo;
	}

	public static TableInfoStore getStore() {
		return store.get();
	}

	/**
	 * _id is left out so SQLite assigns it on insert; update() removes tableName so that column is
	 * never rewritten.
	 */
	static ContentValues toContentValues(TableInfo tableInfo) {
		ContentValues values = new ContentValues();
		values.put("version", tableInfo.version);
		values.put("name", tableInfo.name);
		values.put("tableName", tableInfo.tableName);
		values.put("modelClass", tableInfo.modelClass);
		return values;
	}

	/**
	 * Ids are compared only when both are nonzero, so an annotation-built instance can match a
	 * stored row. Example: stored _id 5 with version 2, against _id 0 with the same table, class
	 * and version 2, gives true; with version 3 it gives false.
	 */
	public boolean matches(final TableInfo other) {
		if (this == other) return true;
		if (_id != 0 && other._id != 0 && _id != other._id) return false;
		if (!tableName.equals(other.tableName)) return false;
		if (!modelClass.equals(other.modelClass)) return false;
		return version == other.version;
	}

	/**
	 * Only tableName decides equality and hash, the same key the store's map uses.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TableInfo tableInfo = (TableInfo) o;
		return tableName.equals(tableInfo.tableName);
	}

	@Override
	public int hashCode() {
		return tableName.hashCode();
	}

	public static class TableInfoStore implements ModelStore<String, TableInfo> {

		private DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		private boolean loaded;
		private Map<String, TableInfo> cache = new HashMap<>();

		private TableInfoStore() {
		}

		/**
		 * Before load this queries the db passed in, so inside saveAll it reads within the open
		 * transaction.
		 */
		private boolean tableExists(SQLiteDatabase db, String table) {
			if (loaded)
				return cache.containsKey(table);

			Cursor cursor = db.query("models", null, "tableName=?", new String[]{table}, null, null, null);
			try {
				return cursor != null && cursor.moveToNext() && cursor.getCount() > 0;
			} finally {
				IoUtils.close(cursor);
			}
		}

		/**
		 * Returns null rather than an empty list when "models" has no rows; load() checks for
		 * null.
		 */
		private Collection<TableInfo> queryAll() {
			SQLiteDatabase db = readableDatabase();
			Cursor c = db.rawQuery("SELECT * FROM models", null);
			ArrayList<TableInfo> tables = null;
			try {
				if (c != null && c.moveToNext()) {
					tables = new ArrayList<>(c.getCount());
					do {
						tables.add(fromCursor(c));
					} while (c.moveToNext());
				}
			} finally {
				IoUtils.close(c);
			}
			return tables;
		}

		@Override
		public void saveAll(List<TableInfo> tables) {
			// A single element goes through save() without a transaction.
			if (CollectionUtils.isEmpty(tables)) return;
			if (tables.size() == 1) {
				save(tables.get(0));
				return;
			}

			SQLiteDatabase db = writableDatabase();
			// All writes share one transaction, so either every row commits or none does.
			db.beginTransaction();
			try {
				for (TableInfo tableInfo : tables) {
					if (tableInfo._id != 0 || tableExists(db, tableInfo.tableName)) {
						update(db, tableInfo);
					} else {
						insert(db, tableInfo);
					}
				}
				// The map is updated only after the success flag is set; if a write throws, this
				// loop is skipped and endTransaction rolls back.
				db.setTransactionSuccessful();

				// update cache
				for (TableInfo model : tables) {
					cache.put(model.tableName, model);
				}
			} finally {
				db.endTransaction();
			}
		}

		@Override
		public void load() throws Exception {
			// Runs once; later calls do nothing, so rows changed outside this store afterwards are
			// not picked up.
			if (loaded) return;
			Collection<TableInfo> all = queryAll();
			if (all != null) {
				for (TableInfo tableInfo : all) {
					cache.put(tableInfo.tableName, tableInfo);
				}
			}
			loaded = true;
		}

		@Override
		public Collection<TableInfo> getAll() {
			if (loaded) {
				// Returns the map's live values view, which reflects later saves and deletes.
				return cache.values();
			}
			// May be null when the table is empty.
			return queryAll();
		}

		@Override
		public void deleteAll(List<TableInfo> tables) {
			if (CollectionUtils.isEmpty(tables)) {
				return;
			}

			if (tables.size() == 1) {
				delete(tables.get(0));
				return;
			}

			// One argument array is reused for every delete in the loop.
			String[] args = new String[1];
			SQLiteDatabase db = writableDatabase();
			db.beginTransaction();
			try {
				for (TableInfo table : tables) {
					args[0] = table.tableName;
					db.delete("models", "tableName=?", args);
				}
				db.setTransactionSuccessful();

				for (TableInfo tableInfo : tables) {
					cache.remove(tableInfo.tableName);
				}
			} finally {
				db.endTransaction();
			}
		}

		/**
		 * Exposes the mutable map itself, not a copy.
		 */
		public Map<String, TableInfo> getCache() {
			return cache;
		}

		@Override
		public void delete(TableInfo tableInfo) {
			// Runs without a transaction, and the map entry is removed even when no row matched.
			SQLiteDatabase db = writableDatabase();
			db.delete("models", "tableName=?", new String[]{tableInfo.tableName});
			cache.remove(tableInfo.tableName);
		}

		/**
		 * Answers the same question as tableExists, but opens the readable database itself.
		 */
		public boolean contains(TableInfo tableInfo) {
			if (loaded) {
				return cache.containsKey(tableInfo.tableName);
			}
			final SQLiteDatabase db = readableDatabase();
			Cursor cursor = db.query("models", null, "tableName=?", new String[]{tableInfo.tableName}, null, null, null);
			try {
				return cursor != null && cursor.moveToNext() && cursor.getCount() > 0;
			} finally {
				IoUtils.close(cursor);
			}
		}

		@Override
		public TableInfo get(String tableName) {
			if (loaded) {
				return cache.get(tableName);
			}
			final SQLiteDatabase db = readableDatabase();
			// Only the first matching row is returned.
			Cursor cursor = db.rawQuery("SELECT * FROM models where tableName=?", new String[]{tableName});
			TableInfo tableInfo = null;
			try {
				if (cursor != null && cursor.moveToNext()) {
					tableInfo = fromCursor(cursor);
				}
			} finally {
				IoUtils.close(cursor);
			}
			return tableInfo;
		}

		/**
		 * Scans the map linearly; if several rows share a model class, the first one in HashMap
		 * iteration order wins.
		 */
		public TableInfo findByModelClass(String modelClass) {
			if (loaded) {
				if (cache.isEmpty())
					return null;
				for (TableInfo t : cache.values()) {
					if (t.modelClass.equals(modelClass)) {
						return t;
					}
				}
				return null;
			}
			final SQLiteDatabase db = readableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM models where modelClass=?", new String[]{modelClass});
			TableInfo tableInfo = null;
			try {
				if (cursor != null && cursor.moveToNext()) {
					tableInfo = fromCursor(cursor);
				}
			} finally {
				IoUtils.close(cursor);
			}
			return tableInfo;
		}

		protected SQLiteDatabase readableDatabase() {
			return dbHelper.getReadableDatabase();
		}

		protected SQLiteDatabase writableDatabase() {
			return dbHelper.getWritableDatabase();
		}

		public boolean insert(SQLiteDatabase db, TableInfo tableInfo) {
			long rId = db.insert("models", null, toContentValues(tableInfo));
			if (rId != -1) {
				// -1 means the insert failed, in which case _id keeps its old value; the row id is
				// narrowed to int.
				tableInfo._id = (int) rId;
			}
			return rId > 0;
		}

		@Override
		public void save(TableInfo tableInfo) {
			SQLiteDatabase db = writableDatabase();
			// A nonzero id or an existing row means update, otherwise insert; the map is updated
			// whatever either call returns.
			if (tableInfo._id != 0 || tableExists(db, tableInfo.tableName)) {
				update(db, tableInfo);
			} else {
				insert(db, tableInfo);
			}
			cache.put(tableInfo.tableName, tableInfo);
		}

		public boolean update(SQLiteDatabase db, TableInfo tableInfo) {
			String[] args;
			String where;
			// A positive id selects the row by _id; otherwise the row is matched by table name, as
			// for a fresh instance with _id 0.
			if (tableInfo._id > 0) {
				args = new String[]{String.valueOf(tableInfo._id)};
				where = BaseColumns._ID + "=?";
			} else {
				args = new String[]{tableInfo.tableName};
				where = "tableName=?";
			}
			final ContentValues values = toContentValues(tableInfo);
			values.remove("tableName");
			// True when at least one row changed.
			return db.update("models", values, where, args) > 0;
		}
	}
}
