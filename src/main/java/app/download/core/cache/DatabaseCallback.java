package app.download.core.cache;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库生命周期回调
 *
 */
public interface DatabaseCallback {

	/**
	 * 数据库创建时被调用
	 *
	 * @param db 操作的数据库
	 */
	void onCreate(SQLiteDatabase db);

	/**
	 * 数据库打开时被调用
	 *
	 * @param db 操作的数据库
	 */
	void onOpen(SQLiteDatabase db);

	/**
	 * 数据库更新时被调用
	 *
	 * @param db         操作的数据库
	 * @param oldVersion 数据库老版本号
	 * @param newVersion 新版本号
	 */
	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * 数据库降低版本时调用
	 *
	 * @param db         操作的数据库
	 * @param oldVersion 原来的版本
	 * @param newVersion 新版本
	 */
	void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
