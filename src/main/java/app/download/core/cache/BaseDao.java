/*
 * Base for SQLite stores of TaskInfo models. Subclasses supply key lookup, row conversion, insert
 * and update, while this class chooses between update and insert and batches saves in one
 * transaction. Every read and write opens the database through the DatabaseHelper singleton, so
 * DatabaseHelper.init must run first.
 */
package app.download.core.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.download.core.TaskInfo;

import com.draverel.swan.util.CollectionUtils;

import java.util.List;
import java.util.Set;

/**
 * Store over one table of DatabaseHelper's database, keyed by the model's key. save updates the row
 * of an existing key and inserts otherwise.
 */
public abstract class BaseDao<E extends TaskInfo> implements ModelStore<String, E> {

	/**
	 * The context is not kept; the database always comes from DatabaseHelper.
	 */
	protected BaseDao(Context context) {
	}

	protected SQLiteDatabase readDatabase() {
		return DatabaseHelper.getInstance().getReadableDatabase();
	}

	protected SQLiteDatabase writeDatabase() {
		return DatabaseHelper.getInstance().getWritableDatabase();
	}

	/**
	 * Throws for a row that must not be used; getAll drops and deletes such rows. Every row passes
	 * here.
	 */
	protected void validate(E model) throws Exception {
	}

	@Override
	public void save(E model) {
		save(writeDatabase(), model);
	}

	private void save(SQLiteDatabase db, E model) {
		// exists and then update or insert are separate statements; they share a transaction only
		// inside saveAll.
		if (exists(db, model.getKey())) {
			update(db, model);
		} else {
			insert(db, model);
		}
	}

	/**
	 * All or none, in one transaction.
	 */
	@Override
	public void saveAll(List<E> models) {
		// An empty list opens no transaction.
		if (CollectionUtils.isEmpty(models)) return;
		SQLiteDatabase db = writeDatabase();
		db.beginTransaction();
		try {
			for (E model : models) {
				save(db, model);
			}
			// If any save throws, this line is skipped and endTransaction rolls every row back;
			// the booleans from insert and update are not checked, so only an exception undoes the
			// batch.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Nothing to load: every read goes to the database.
	 */
	@Override
	public void load() throws Exception {
	}

	public abstract Set<String> getAllKeys();

	public abstract boolean exists(SQLiteDatabase db, String key);

	public abstract ContentValues toContentValues(E model);

	public abstract E fromCursor(Cursor cursor);

	public abstract boolean insert(SQLiteDatabase db, E model);

	public abstract boolean update(SQLiteDatabase db, E model);
}
