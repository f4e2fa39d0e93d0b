/*
 * One SQLiteOpenHelper for the whole engine, replaced by each init and read by the stores through
 * getInstance. onCreate builds all three tables at once on a fresh database.
 */
package app.download.core.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The engine's database: "models" (the model table registry TableInfo reads), "simples" (UrlResource,
 * SimpleUrlResourceDao) and "downloads" (DownloadInfo, DownloadInfoDao). init must run before
 * getInstance.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Database file name, shared by every store.
	 */
	private static final String NAME = "swan.db";
	/**
	 * onUpgrade is empty, so an existing database keeps the schema that onCreate gave it, whatever
	 * this number becomes.
	 */
	private static final int VERSION = 1;

	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	/**
	 * Opens the database of this context, closing one opened before.
	 */
	public static synchronized void init(Context context) {
		if (instance != null) {
			instance.close();
		}
		// Holds the application context, so no activity is kept alive by the helper.
		instance = new DatabaseHelper(context.getApplicationContext());
	}

	public static synchronized DatabaseHelper getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE models (_id INTEGER PRIMARY KEY AUTOINCREMENT, version INTEGER, name TEXT, tableName TEXT UNIQUE, modelClass TEXT)");
		// key is UNIQUE in both model tables, matching BaseDao's key-based exists, update and
		// insert.
		db.execSQL("CREATE TABLE simples (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE, title TEXT, url TEXT, mime TEXT, ext TEXT)");
		db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE, title TEXT, url TEXT, path TEXT, status INTEGER, downloaded INTEGER, total INTEGER, start INTEGER, finish INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
