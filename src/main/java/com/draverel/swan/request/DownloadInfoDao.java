/*
 * Maps DownloadInfo objects to rows of the downloads table and back, using the key column to find
 * rows for get, exists, update and delete. Reads go through readDatabase with a cursor closed in
 * finally; insert, update and exists work on a database handle passed in by the caller, while
 * delete uses writeDatabase. toContentValues and fromCursor must name the same columns, since
 * every value written is read back by its column name.
 */
package com.draverel.swan.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.download.core.cache.BaseDao;

import com.lanredor.browser.util.IoUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * DAO over the "downloads" table, keyed by the download key. The resource of a row is stored apart,
 * in "simples", under the same key.
 */
public class DownloadInfoDao extends BaseDao<DownloadInfo> {

	public DownloadInfoDao(Context context) {
		super(context);
	}

	@Override
	public List<DownloadInfo> getAll() {
		return query(null, null);
	}

	@Override
	public DownloadInfo get(String key) {
		List<DownloadInfo> rows = query("key=?", new String[]{key});
		// When several rows share a key only the first is returned; no row gives null.
		return rows.isEmpty() ? null : rows.get(0);
	}

	private List<DownloadInfo> query(String where, String[] args) {
		Cursor cursor = readDatabase().query("downloads", null, where, args, null, null, null);
		List<DownloadInfo> rows = new ArrayList<DownloadInfo>();
		try {
			while (cursor.moveToNext()) {
				rows.add(fromCursor(cursor));
			}
		} finally {
			// Runs in finally, so the cursor is closed even when fromCursor throws part way
			// through.
			IoUtils.closeQuietly(cursor);
		}
		return rows;
	}

	@Override
	public Set<String> getAllKeys() {
		Set<String> keys = new HashSet<String>();
		// Loads every full row only to take its key; repeated keys collapse into one entry of the
		// set.
		for (DownloadInfo info : getAll()) {
			keys.add(info.getKey());
		}
		return keys;
	}

	@Override
	public boolean exists(SQLiteDatabase db, String key) {
		// Only the key column is fetched, since just the row count matters.
		Cursor cursor = db.query("downloads", new String[]{"key"}, "key=?", new String[]{key}, null, null, null);
		try {
			return cursor.getCount() > 0;
		} finally {
			IoUtils.closeQuietly(cursor);
		}
	}

	@Override
	public void delete(DownloadInfo info) {
		writeDatabase().delete("downloads", "key=?", new String[]{info.getKey()});
	}

	@Override
	public void deleteAll(List<DownloadInfo> infos) {
		for (DownloadInfo info : infos) {
			// Each delete is its own statement, so a list of n items runs n deletes.
			delete(info);
		}
	}

	@Override
	public ContentValues toContentValues(DownloadInfo info) {
		ContentValues values = new ContentValues();
		// _id is left out, so an insert lets the database assign it and an update never changes
		// it.
		values.put("key", info.getKey());
		values.put("title", info.getTitle());
		values.put("url", info.getUrl());
		values.put("path", info.getFilePath());
		values.put("status", info.getStatus());
		values.put("downloaded", info.getDownloadedBytes());
		values.put("total", info.getTotalBytes());
		values.put("start", info.getTracer().startTime);
		values.put("finish", info.getTracer().endTime);
		return values;
	}

	@Override
	public DownloadInfo fromCursor(Cursor cursor) {
		DownloadInfo info = new DownloadInfo();
		info.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		info.setKey(cursor.getString(cursor.getColumnIndex("key")));
		info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
		info.setFilePath(cursor.getString(cursor.getColumnIndex("path")));
		info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		info.setDownloadedBytes(cursor.getLong(cursor.getColumnIndex("downloaded")));
		info.setTotalBytes(cursor.getLong(cursor.getColumnIndex("total")));
		info.getTracer().setStartTime(cursor.getLong(cursor.getColumnIndex("start")));
		info.getTracer().setEndTime(cursor.getLong(cursor.getColumnIndex("finish")));
		return info;
	}

	@Override
	public boolean insert(SQLiteDatabase db, DownloadInfo info) {
		long id = db.insert("downloads", null, toContentValues(info));
		// SQLiteDatabase.insert returns -1 on failure; the new id is stored on info only after a
		// success.
		if (id != -1) {
			info.setId(id);
		}
		return id != -1;
	}

	@Override
	public boolean update(SQLiteDatabase db, DownloadInfo info) {
		// False when no row has this key.
		return db.update("downloads", toContentValues(info), "key=?", new String[]{info.getKey()}) > 0;
	}
}
