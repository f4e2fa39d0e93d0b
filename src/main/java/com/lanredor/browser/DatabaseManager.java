/*
 * A single process-wide instance wraps one SQLite helper for two tables and maps rows to entity
 * classes by reflection. Writes go through insert, update and delete. On success, each of these
 * passes the entity to every listener registered under the entity's exact class. The listeners are
 * called later on the UI thread, not inside the write. Reads return a cursor, hand a cursor to a
 * callback, or build a list of entities.
 */
package com.lanredor.browser;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanredor.browser.bean.CommonEntity;
import com.lanredor.browser.bean.QuickLinkEntity;
import com.lanredor.browser.database.DatabaseQuery;
import com.lanredor.browser.database.DatabaseTables;
import com.lanredor.browser.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's own database of quick links and typed words. Inserts, updates and deletes are told to
 * the listeners registered for the entity's class, on the main thread.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private final Context context;
    private final SQLiteOpenHelper helper;
    /**
     * Maps each entity class to its listeners. Each list is copy-on-write, so a notify pass can
     * iterate it while another thread registers a listener.
     */
    private final Map<Class<?>, List<DataChangeListener>> listeners = new HashMap<>();

    /** The quick links a first start shows: title, url and the drawable that is their icon. */
    private static final String[][] DEFAULT_LINKS = {
            {"Amazon", "https://www.amazon.com/", "ic_browser_quicklink_amazon"},
            {"Facebook", "https://m.facebook.com/", "ic_browser_quicklink_facebook"},
            {"YouTube", "https://m.youtube.com/", "ic_browser_quicklink_youtube"},
            {"Wikipedia", "https://www.wikipedia.org/", "ic_browser_quicklink_wiki"},
            {"Baidu", "https://www.baidu.com/", "ic_browser_quicklink_baidu"},
            {"Bilibili", "https://m.bilibili.com/", "ic_browser_quicklink_bilibili"},
            {"JD", "https://m.jd.com/", "ic_browser_quicklink_jd"},
            {"Weibo", "https://m.weibo.cn/", "ic_browser_quicklink_weibo"}};

    /**
     * A listener is called only for entities whose runtime class is exactly the class it was
     * registered under; an instance of a subclass is looked up under its own class.
     */
    public interface DataChangeListener<T> {
        void onEntityAdded(T entity);

        void onEntityUpdated(T entity);

        void onEntityDeleted(T entity);
    }

    private DatabaseManager(Context context) {
        this.context = context;
        // The version stays 1 and onUpgrade is empty, so the tables and starting links are created
        // only when the database file is first made.
        helper = new SQLiteOpenHelper(context, "browser_data.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + DatabaseTables.QUICKLINKTABLE + " (_id INTEGER PRIMARY KEY"
                        + " AUTOINCREMENT, displayname TEXT, imageurl TEXT, weight INTEGER DEFAULT 0,"
                        + " ord INTEGER DEFAULT 0, url TEXT, imageicon BLOB)");
                db.execSQL("CREATE TABLE " + DatabaseTables.INPUT_WORD + " (_id INTEGER PRIMARY KEY"
                        + " AUTOINCREMENT, content TEXT, input_word TEXT)");
                // weight -1: the image url is a drawable name; the first link has the highest ord
                for (int i = 0; i < DEFAULT_LINKS.length; i++) {
                    QuickLinkEntity link = new QuickLinkEntity();
                    link.setDisplayName(DEFAULT_LINKS[i][0]);
                    link.setUrl(DEFAULT_LINKS[i][1]);
                    link.setImageUrl(DEFAULT_LINKS[i][2]);
                    link.setWeight(-1);
                    // With eight links, the first gets ord 8 and the last gets ord 1.
                    link.setOrd(DEFAULT_LINKS.length - i);
                    db.insert(DatabaseTables.QUICKLINKTABLE, null, link.toValues());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DatabaseManager getInstance() {
        // a new application (a restart of the process) opens its own database
        if (instance == null || instance.context != Browser.getAppContext()) {
            instance = new DatabaseManager(Browser.getAppContext());
        }
        return instance;
    }

    /** Runs the query and hands its cursor to the callback before returning. */
    public void query(DatabaseQuery.RowCallback callback, String table, String selection) {
        // try-with-resources closes the cursor as soon as the callback returns, so the callback
        // must not keep the cursor for later reads.
        try (Cursor c = query(table, selection)) {
            callback.onResult(c);
        }
    }

    /** The table's rows with all their columns, in table order; the caller closes the cursor. */
    public Cursor query(String table, String selection) {
        return helper.getReadableDatabase().query(table, null, selection, null, null, null, null);
    }

    public <T extends CommonEntity> List<T> query(Class<T> type, String selection, String[] args) {
        List<T> result = new ArrayList<>();
        // A throwaway instance supplies the table name. selection and args go to SQLite as given,
        // and a null selection returns every row.
        try (Cursor c = helper.getReadableDatabase().query(newEntity(type).getTable(), null, selection,
                args, null, null, null)) {
            while (c.moveToNext()) {
                // Each row gets a fresh entity, which reads its own columns from the cursor's
                // current row.
                T entity = newEntity(type);
                entity.readFrom(c);
                result.add(entity);
            }
        }
        return result;
    }

    public long insert(CommonEntity entity) {
        long id = helper.getWritableDatabase().insert(entity.getTable(), null, entity.toValues());
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert leaves the entity's id
        // unset and tells no listener.
        if (id >= 0) {
            entity.setId(id);
            notify(entity, 0);
        }
        return id;
    }

    public int update(CommonEntity entity) {
        // The row is matched by the entity's id alone. An entity whose row does not exist updates
        // nothing and notifies nobody.
        int count = helper.getWritableDatabase().update(entity.getTable(), entity.toValues(),
                "_id = ?", new String[]{String.valueOf(entity.getId())});
        if (count > 0) {
            notify(entity, 1);
        }
        return count;
    }

    public int delete(Class<? extends CommonEntity> type, long id) {
        // Listeners receive a new entity that carries only the id, not the deleted row's other
        // values.
        CommonEntity entity = newEntity(type);
        entity.setId(id);
        int count = helper.getWritableDatabase().delete(entity.getTable(), "_id = ?",
                new String[]{String.valueOf(id)});
        if (count > 0) {
            notify(entity, 2);
        }
        return count;
    }

    public void deleteAll(Class<? extends CommonEntity> type) {
        // Empties the whole table in one statement, and no listener is told.
        helper.getWritableDatabase().delete(newEntity(type).getTable(), null, null);
    }

    public synchronized void registerListener(Class<?> type, DataChangeListener listener) {
        List<DataChangeListener> list = listeners.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(type, list);
        }
        // Registering the same listener twice for one class still adds it only once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    @SuppressWarnings("unchecked")
    private void notify(final CommonEntity entity, final int change) {
        final List<DataChangeListener> list;
        // Only the map lookup is locked. Because the list is copy-on-write, the UI-thread pass
        // below iterates a snapshot even if a listener is added in the meantime.
        synchronized (this) {
            list = listeners.get(entity.getClass());
        }
        if (list == null) {
            return;
        }
        Runnable task = () -> {
            for (DataChangeListener l : list) {
                // change is 0 from insert, 1 from update and 2 from delete.
                if (change == 0) {
                    l.onEntityAdded(entity);
                } else if (change == 1) {
                    l.onEntityUpdated(entity);
                } else {
                    l.onEntityDeleted(entity);
                }
            }
        };
        ThreadUtils.runOnUiThread(task);
    }

    private static <T extends CommonEntity> T newEntity(Class<T> type) {
        try {
            // Class.newInstance needs an accessible no-argument constructor. A class without one
            // ends in an IllegalArgumentException that carries the class name.
            return type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }
}
