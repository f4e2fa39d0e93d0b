/*
 * Declares a factory that builds a ModelStore from a StoreConfig, receives database create,
 * upgrade and open callbacks, and can be closed.
 */
package app.download.core.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public interface StoreProvider<K, E> {

	ModelStore<K, E> createStore(Context context, StoreConfig config);

	void onCreate(SQLiteDatabase db);

	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	void onOpen(SQLiteDatabase db);

	void close();
}
