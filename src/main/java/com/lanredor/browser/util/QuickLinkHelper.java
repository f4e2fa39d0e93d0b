/*
 * Loads the quick links stored in the database into entity objects, sorts them, and derives short
 * labels from their URLs. getQuickLinks runs a query on DatabaseManager, fills a list from the
 * cursor in its callback and orders it by ord, with a static flag guarding against a second load.
 * getDomain reduces a URL to one host label, and getDomainInitials turns that label into two
 * letters. observeQuickLinks registers a listener for changes to QuickLinkEntity data.
 */
package com.lanredor.browser.util;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Patterns;

import com.lanredor.browser.DatabaseManager;
import com.lanredor.browser.bean.QuickLinkEntity;
import com.lanredor.browser.database.DatabaseQuery;
import com.lanredor.browser.database.DatabaseTables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * QuickLinkHelper 是一个快速链接工具类，用于：
 *
 * <ul>
 *   <li>从数据库获取所有快速链接并按 ord 降序排列（getQuickLinks）</li>
 *   <li>从 URL 中提取域名（getDomain / getDomainInitials）</li>
 *   <li>监听快速链接数据变化（observeQuickLinks）</li>
 * </ul>
 *
 * 主要依赖：
 * <ul>
 *   <li>QuickLinkEntity — 数据库实体</li>
 *   <li>DatabaseManager — 数据库查询与数据变化监听</li>
 *   <li>RuleParser — 域名解析</li>
 * </ul>
 */
public class QuickLinkHelper {

    private static final String TAG = "QuickLinkUtil";
    /**
     * Set for the duration of a load and shared by all callers of getQuickLinks.
     */
    private static AtomicBoolean loading = new AtomicBoolean(false);
    public static synchronized List<QuickLinkEntity> getQuickLinks() {
        // A call that finds the flag set gets null rather than a list, so callers must handle null
        // as well as an empty list.
        if (loading.get()) {
            return null;
        }
        loading.set(true);
        List<QuickLinkEntity> quickLinkEntities = new ArrayList<QuickLinkEntity>();

        DatabaseManager.getInstance().query(new DatabaseQuery.RowCallback() {
            @Override
            public void onResult(Cursor cursor) {
                // A null or empty cursor leaves the list empty, and the method then returns that
                // empty list.
                if (cursor == null || !cursor.moveToFirst())
                    return;
                do {
                    QuickLinkEntity quickLinkEntity = new QuickLinkEntity();
                    quickLinkEntity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    quickLinkEntity.setDisplayName(cursor.getString(cursor.getColumnIndex("displayname")));
                    quickLinkEntity.setImageUrl(cursor.getString(cursor.getColumnIndex("imageurl")));
                    quickLinkEntity.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
                    quickLinkEntity.setOrd(cursor.getInt(cursor.getColumnIndex("ord")));
                    quickLinkEntity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    quickLinkEntity.setImageIcon(cursor.getBlob(cursor.getColumnIndex("imageicon")));
                    quickLinkEntities.add(quickLinkEntity);
                } while (cursor.moveToNext());
            }
        }, DatabaseTables.QUICKLINKTABLE, null);

        if (quickLinkEntities.size() > 0) {
            FileUtil.log(TAG," get QuickLinks from db  " + quickLinkEntities.size());
            Collections.sort(quickLinkEntities, new Comparator<QuickLinkEntity>() {
                @Override
                public int compare(QuickLinkEntity a, QuickLinkEntity b) {
                    // Descending by ord: for ords 2 and 5, compare(2, 5) returns 3, so the link
                    // with ord 5 sorts first.
                    return b.getOrd() - a.getOrd();
                }
            });
        }
        loading.set(false);
        return quickLinkEntities;
    }

    public static String getDomain(String url) {
        String hostName;
        String fallbackHost =  "Na.com";
        try {
            hostName = new RuleParser(url).getHost();
        } catch (Exception ignore) {
            hostName = fallbackHost;
        }
        if (Patterns.IP_ADDRESS.matcher(hostName).matches()) {
            return "IP";
        }
        String parts[] = (!TextUtils.isEmpty(hostName)? hostName : fallbackHost).split("\\.");
        String domain = "Na";
        // Walks the labels from the right, skipping any that match a top-level domain;
        // "news.example.com" skips "com" and stops at "example". If every label matches, the
        // leftmost one is returned.
        for (int i = parts.length; i > 0; i--) {
            domain = parts[i - 1];
            if (!Patterns.TOP_LEVEL_DOMAIN.matcher(domain).matches()) {
                break;
            }
        }
        return domain;
    }
    public static String getDomainInitials(String url) {
        String domain = getDomain(url);
        if (domain.length() == 0) domain="Na";
        String firstLetter = domain.substring(0, 1);
        String secondLetter = firstLetter;
        // A domain of two letters or fewer repeats its first letter: "ab" gives "Aa" and "IP"
        // gives "II", while "example" gives "Ex". An empty domain was replaced by "Na" above.
        if (domain.length()>2) {
            secondLetter = domain.substring(1, 2);
        }
        return firstLetter.toUpperCase()+secondLetter;
    }

    public static void observeQuickLinks(DatabaseManager.DataChangeListener listener) {
        DatabaseManager.getInstance().registerListener(QuickLinkEntity.class, listener);
    }
}
