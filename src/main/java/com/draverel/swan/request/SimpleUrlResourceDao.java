/*
 * Stores UrlResource rows in the SQLite table "simples", keyed by the resource key, with a numeric
 * _id row id. The annotated factory builds the DAO and leaves its database hooks empty. getAll
 * validates each row it loads and deletes the ones that fail. update matches by row id when the
 * model has one and by key otherwise, and the other lookups go by key. Only key, title, url, mime
 * and ext are written; referer is neither stored nor read.
 */
package com.draverel.swan.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draverel.swan.annotations.ModelTable;
import com.draverel.bumper.common.Logger;
import com.draverel.swan.util.CollectionUtils;
import com.lanredor.browser.util.IoUtils;

import app.download.core.cache.BaseDao;
import app.download.core.cache.ModelStore;
import app.download.core.cache.StoreConfig;
import app.download.core.cache.StoreProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SimpleUrlResourceDao extends BaseDao<UrlResource> {

	@ModelTable(model = UrlResource.class, name = "Simple URL Resource", table = "simples")
	public static class SimpleUrlResourceFactory implements StoreProvider<String, UrlResource> {

		@Override
		public ModelStore<String, UrlResource> createStore(Context context, StoreConfig config) {
			return new SimpleUrlResourceDao(context);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, final int newVersion) {
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onOpen(SQLiteDatabase db) {

		}

		@Override
		public void close() {

		}
	}


	@Override
	public Collection<UrlResource> getAll() {
		SQLiteDatabase db = readDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM simples", null);
		List<UrlResource> data = null;
		List<UrlResource> deletes = null;
		try {
			// data stays null when the table is empty, so callers get null rather than an empty
			// list.
			if (cursor != null && cursor.moveToNext()) {
				data = new ArrayList<UrlResource>(cursor.getCount());
				do {
					UrlResource info = fromCursor(cursor);
					try {
						validate(info);
						data.add(info);
					} catch (Exception e) {
						// rows that fail validation are collected for removal
						Logger.errorThrowable("SimpleUrlResourceDao", e);
						if (deletes == null) {
							deletes = new ArrayList<UrlResource>();
						}
						deletes.add(info);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			IoUtils.closeQuietly(cursor);
		}
		// Invalid rows are deleted only after the cursor is closed.
		if (deletes != null) {
			deleteAll(deletes);
		}
		return data;
	}

	@Override
	public void deleteAll(List<UrlResource> models) {
		if (CollectionUtils.isEmpty(models)) {
			return;
		}
		// A single model goes through delete. More models share one transaction, so if any delete
		// throws, endTransaction runs without setTransactionSuccessful and all of them roll back.
		if (models.size() == 1) {
			delete(models.get(0));
		} else {

			SQLiteDatabase db = writeDatabase();
			db.beginTransaction();
			try {
				// One argument array is refilled for each key.
				String[] args = new String[1];
				for (UrlResource info : models) {
					args[0] = info.getKey();
					db.delete("simples", "key=?", args);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	@Override
	public Set<String> getAllKeys() {
		SQLiteDatabase db = readDatabase();
		Cursor cursor = db.query("simples", new String[]{"key"}, null, null, null, null, null);

		try {
			// An empty table yields null, not an empty set.
			if (cursor != null && cursor.getCount() > 0) {
				Set<String> keys = new HashSet<String>(cursor.getCount());
				while (cursor.moveToNext()) {
					keys.add(cursor.getString(0));
				}
				return keys;
			}
			return null;
		} finally {
			IoUtils.closeQuietly(cursor);
		}
	}

	@Override
	public boolean exists(SQLiteDatabase db, String key) {
		Cursor cursor = db.query("simples", null, "key=?", new String[]{key}, null, null, null);
		try {
			// True when at least one row has the key.
			return cursor != null && cursor.moveToNext() && (cursor.getCount() > 0);
		} finally {
			IoUtils.closeQuietly(cursor);
		}
	}

	@Override
	public void delete(UrlResource model) {
		SQLiteDatabase db = writeDatabase();
		db.delete("simples", "key=?", new String[]{model.getKey()});
	}

	@Override
	public ContentValues toContentValues(UrlResource entity) {
		ContentValues values = new ContentValues();
		values.put("key", entity.key);
		values.put("title", entity.title);
		values.put("url", entity.url);
		values.put("mime", entity.mimeType);
		values.put("ext", entity.extension);
		return values;
	}

	@Override
	public UrlResource fromCursor(Cursor cursor) {
		UrlResource model = new UrlResource();
		// The row id comes from column 0 and the other fields by column name, so callers pass
		// full-row cursors like the SELECT * queries here.
		model.setRowId(cursor.getInt(0));
		model.key = cursor.getString(cursor.getColumnIndex("key"));
		model.title = cursor.getString(cursor.getColumnIndex("title"));
		model.url = cursor.getString(cursor.getColumnIndex("url"));
		model.mimeType = cursor.getString(cursor.getColumnIndex("mime"));
		model.extension = cursor.getString(cursor.getColumnIndex("ext"));
		return model;
	}

	@Override
	public UrlResource get(String key) {
		SQLiteDatabase db = readDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM simples where key=?", new String[]{key});
		try {
			// Returns the first matching row, or null when there is none.
			if (cursor != null && cursor.moveToNext()) {
				return fromCursor(cursor);
			}
		} finally {
			IoUtils.closeQuietly(cursor);
		}
		return null;
	}

	@Override
	public boolean insert(SQLiteDatabase db, UrlResource entity) {
		long res = db.insert("simples", null, toContentValues(entity));
		// insert returns -1 on failure and the new row id otherwise; the row id is stored on the
		// model.
		if (res != -1) {
			entity.setRowId((int) res);
		}
		return res != -1;
	}

	@Override
	public boolean update(SQLiteDatabase db, UrlResource entity) {
		String[] args;
		String where;
		// A positive row id, set by insert or fromCursor, makes the update match by _id; otherwise
		// it matches by key.
		boolean idUsed = entity.getRowId() > 0;
		if (idUsed) {
			args = new String[]{String.valueOf(entity.getRowId())};
			where = "_id=?";
		} else {
			args = new String[]{entity.getKey()};
			where = "key=?";
		}
		ContentValues values = toContentValues(entity);
		// The key is dropped from the values, so an update never changes it.
		values.remove("key");
		// True when at least one row changed.
		return db.update("simples", values, where, args) > 0;
	}

	private SimpleUrlResourceDao(Context context) {
		super(context);
	}
}
