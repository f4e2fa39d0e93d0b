/*
 * Keeps ad-block filter lists as text files in a folder under the app's files directory, and
 * refreshes them from remote URLs. initialize must run first. It sets the context and folder,
 * unpacks the bundled rules on first start and removes older files. It then hands the folder to
 * the web engine and queues a download for each list the settings enable. Each download is a
 * ListUpdateTask on the shared HttpClient: it skips lists fetched within the last day, judged by a
 * timestamp in preferences, and otherwise overwrites the list file with the response lines. The
 * manager also keeps a custom-rules file, a host list that is cached in memory and mirrored to a
 * file, and a merge of JSON rule sets into blink_rules.txt.
 */
package com.lanredor.browser.adblock;

import android.content.Context;
import android.text.TextUtils;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.UrlUtils;
import com.lanredor.browser.network.HttpClient;
import com.lanredor.browser.network.HttpUtils;
import com.lanredor.browser.network.TextRequest;
import com.lanredor.browser.util.FileUtils;
import com.lanredor.browser.util.PreferencesUtil;
import com.lanredor.browser.util.RuleParser;
import com.zenlarix.webkit.Zenlarix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdblockManager {

    /**
     * Refresh interval: 24*60*60*1000 = 86,400,000 ms, added to the stored timestamp in
     * ListUpdateTask.shouldRun.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;
    private static final String ADBLOCK_ZIP_NAME = "adblock.zip";
    /**
     * Appended to the app files directory, so it begins with a slash; the result becomes dataDir,
     * which every path method builds on.
     */
    private static final String DATA_DIR_NAME = "/data/adblock";
    private static final String RULES_FILE_NAME = "blink_rules.txt";
    private static final String CUSTOM_RULES_FILE_NAME = "custom_rules.txt";
    public static final String JS_DISABLE_HOSTS_FILE = "js_disable_hosts.txt";

    private static final String TAG = "AdblockManager";

    private static final String DEFAULT_LIST_NAME = "adblock";

    /**
     * Created lazily by getInstance; enqueueListUpdate binds each ListUpdateTask to this instance.
     */
    private static AdblockManager INSTANCE;

    /**
     * Values of the "flag" field in JSON rule items; splitRulesByFlag ignores any other value.
     */
    private static final int FLAG_ALLOW = 0;
    private static final int FLAG_BLOCK = 1;
    /**
     * Null until initialize sets it; getListUrl, updateUboAssets and the tasks read strings and
     * assets through it.
     */
    private Context context;

    private String dataDir;
    private File rulesFile;
    /**
     * Lazily loaded cache of the host file, shared by reference with callers of getDisabledHosts.
     */
    private List<String> disabledHosts;

    private AdblockManager() {
    }

    /**
     * Copies the adblock.zip asset into dataDir, extracts it there and deletes the archive. An
     * IOException is printed and leaves whatever was already extracted. The finally block removes
     * the archive even if the copy or unzip threw before deleteFile ran.
     */
    private synchronized void unpackBundledRules() {
        File zipFile = null;
        try {
            String zipPath = dataDir + File.separator + ADBLOCK_ZIP_NAME;
            zipFile = new File(zipPath);

            FileUtils.copyStream(context.getAssets().open(ADBLOCK_ZIP_NAME), new FileOutputStream(zipFile));
            FileUtils.unzip(zipPath, dataDir);
            FileUtils.deleteFile(zipPath);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps a list key to its file name, e.g. "list_de" to "list_de.txt". A null or empty key gives
     * "adblock.txt". Paired with timestampKey, so each list has one file and one preference key.
     */
    public static String listFileName(String listName) {
        String name = TextUtils.isEmpty(listName) ? DEFAULT_LIST_NAME : listName;
        return name + ".txt";
    }

    /**
     * Lazy singleton; the instance holds no state until initialize is called on it.
     */
    public static AdblockManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AdblockManager();
        }
        return INSTANCE;
    }

    /**
     * Preference key for a list's last refresh time: "list_de" gives
     * "ab_list_de_update_timestamp", and an empty name gives "ab_adblock_update_timestamp".
     * "ubo_assets" maps to "ublock_filters_timestamp", the same key the first task in
     * updateUboAssets uses.
     */
    public static String timestampKey(String listName) {
        String name = TextUtils.isEmpty(listName) ? DEFAULT_LIST_NAME : listName;
        String key = "ab_" + name + "_update_timestamp";
        if (name.equals("ubo_assets")) {
            key = "ublock_filters_timestamp";
        }
        return key;
    }

    /**
     * Runs on every initialize. deleteDir removes only folders (older layouts) under the custom
     * rules and disabled-host names, so those files survive it.
     */
    private void removeLegacyFiles() {
        FileUtils.deleteDir(getCustomRulesPath());
        FileUtils.deleteDir(getJsDisableHostsPath());
        // These names lack the ubo- prefix used by updateUboAssets, so current downloads are not
        // removed by this cleanup.
        FileUtils.deleteFile(filePath("adblock.txt"));
        FileUtils.deleteFile(filePath("easylist.txt"));
        FileUtils.deleteFile(filePath("filters.txt"));
        FileUtils.deleteFile(filePath("filters-2020.txt"));
        FileUtils.deleteFile(filePath("annoyances.txt"));
        FileUtils.deleteFile(filePath("privacy.txt"));
        FileUtils.deleteFile(filePath("legacy.txt"));
        FileUtils.deleteFile(filePath("resource-abuse.txt"));
    }

    /**
     * Sorts each JSON item into a set by its integer flag. A missing "rule" yields "" from
     * optString, and a missing flag yields 0, which counts as allow. For example,
     * {"rule":"ads.js","flag":1} lands in blocked.
     */
    private synchronized void splitRulesByFlag(JSONArray data,
                                               HashSet<String> blocked, HashSet<String> allowed) throws JSONException {

        JSONObject item;

        for (int i = 0; i < data.length() && data != null; i++) {
            item = (JSONObject) data.get(i);
            String rule = item.optString("rule");
            int flag = item.optInt("flag");

            if (flag == FLAG_BLOCK) {
                blocked.add(rule);
            } else if (flag == FLAG_ALLOW) {
                allowed.add(rule);
            }
        }
    }

    /**
     * Adds every line of blink_rules.txt to blockSet unless allowSet holds it. A stored rule that
     * the JSON now marks as allowed is therefore dropped, while block rules already placed from
     * the JSON stay. An IOException stops the read and keeps the lines read so far.
     */
    private synchronized void readRulesFile(HashSet<String> blockSet, HashSet<String> allowSet) {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(rulesFile));
            for (; ; ) {
                String line = reader.readLine();
                // Reading stops at the end of the file; allowed rules are skipped
                if (line == null) {
                    break;
                }
                if (!allowSet.contains(line)) {
                    blockSet.add(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rewrites blink_rules.txt from scratch, one rule per line; append is false, so old content
     * goes. Line order follows HashSet iteration, not insertion order.
     */
    private synchronized void writeRulesFile(HashSet<String> blockSet) {
        FileWriter fw = null;
        BufferedWriter bw = null;
        PrintWriter writer = null;

        try {
            fw = new FileWriter(rulesFile, false);
            bw = new BufferedWriter(fw);
            writer = new PrintWriter(bw);

            for (String rule : blockSet) {
                writer.println(rule);
            }
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    // Closing the PrintWriter also closes the wrapped writers; the later closes
                    // then run on streams that are already closed.
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The order matters. The JSON is split first, so readRulesFile can filter the stored lines by
     * allowSet, and only then is the union written back. Example: stored {a,b} and JSON
     * [{a,0},{c,1}] give allow {a} and block {c}, then b is added, so the file holds b and c. A
     * JSONException skips the write and leaves the file as it was.
     */
    private void importJsonRules(JSONArray rules) {
        try {
            HashSet<String> allowSet = new HashSet<>();
            HashSet<String> blockSet = new HashSet<>();

            splitRulesByFlag(rules, blockSet, allowSet);
            readRulesFile(blockSet, allowSet);
            writeRulesFile(blockSet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the custom rules file wholesale with the given list.
     */
    public void saveCustomRules(List<String> rules) {
        String filePath = getCustomRulesPath();

        FileUtils.deleteFile(filePath);
        FileUtils.writeLines(rules, filePath, false);
    }

    /**
     * Extracts the host with RuleParser. If parsing throws or yields an empty host, nothing is
     * stored. A new host goes into both the cached list and the file, keeping them in step; a host
     * already present is skipped.
     */
    public void addDisabledHost(String url) {
        String host = null;
        try {
            RuleParser parser = new RuleParser(url);
            host = parser.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> hosts = getDisabledHosts();
        if (!TextUtils.isEmpty(host) && !hosts.contains(host)) {
            hosts.add(host);
            FileUtils.appendLine(host, getJsDisableHostsPath(), true);
        }
    }

    /**
     * Appends the batch only when it is non-empty, readCustomRules returns non-null, and the
     * stored rules do not contain the batch's first entry. The membership test looks at that first
     * entry only.
     */
    public void appendCustomRules(List<String> rules) {
        if (rules != null && rules.size() > 0) {
            String filePath = getCustomRulesPath();
            AdblockManager manager = AdblockManager.getInstance();
            List<String> stored = manager.readCustomRules();

            if (stored != null) {
                if (!stored.contains(rules.get(0))) {
                    FileUtils.writeLines(rules, filePath, true);
                }
            }
        }
    }

    /**
     * Deletes each of the six uBO list files and sets its timestamp to 0, which shouldRun treats
     * as never fetched, so the next enqueue downloads it again. Keys and file names match
     * updateUboAssets pair for pair.
     */
    public void resetListTimestamps() {
        Long zero = 0L;

        FileUtils.deleteFile(filePath("ubo-filters.txt"));
        PreferencesUtil.putPreference("ublock_filters_timestamp", zero);

        FileUtils.deleteFile(filePath("ubo-filters-2020.txt"));
        PreferencesUtil.putPreference("ublock_filters_2020_timestamp", zero);

        FileUtils.deleteFile(filePath("ubo-annoyances.txt"));
        PreferencesUtil.putPreference("ublock_annyoances_timestamp", zero);

        FileUtils.deleteFile(filePath("ubo-privacy.txt"));
        PreferencesUtil.putPreference("ublock_privacy_timestamp", zero);

        FileUtils.deleteFile(filePath("ubo-legacy.txt"));
        PreferencesUtil.putPreference("ublock_legacy_timestamp", zero);

        FileUtils.deleteFile(filePath("ubo-resource-abuse.txt"));
        PreferencesUtil.putPreference("ublock_abuse_timestamp", zero);
    }

    /**
     * Valid only after initialize has set dataDir.
     */
    public String filePath(String fileName) {
        return dataDir + "/" + fileName;
    }

    public String getDataDir() {
        return dataDir;
    }

    public String getJsDisableHostsPath() {
        return dataDir + "/" + JS_DISABLE_HOSTS_FILE;
    }

    public String getCustomRulesPath() {
        return dataDir + "/" + CUSTOM_RULES_FILE_NAME;
    }

    /**
     * Maps a list key to its URL string resource. An empty or unknown key gives "", which
     * ListUpdateTask.shouldRun rejects, so no download happens. Needs context, so call it only
     * after initialize.
     */
    public String getListUrl(String listName) {

        if (TextUtils.isEmpty(listName)) {
            return "";
        }

        if ("list_ar".equals(listName)) {
            return context.getString(R.string.ab_list_ar_url);
        }

        if ("list_zh".equals(listName)) {
            return context.getString(R.string.ab_list_zh_url);
        }

        if ("list_de".equals(listName)) {
            return context.getString(R.string.ab_list_de_url);
        }

        if ("list_en".equals(listName)) {
            return context.getString(R.string.ab_list_en_url);
        }

        if ("list_es".equals(listName)) {
            return context.getString(R.string.ab_list_es_url);
        }

        if ("list_fr".equals(listName)) {
            return context.getString(R.string.ab_list_fr_url);
        }

        if ("list_indo".equals(listName)) {
            return context.getString(R.string.ab_list_indo_url);
        }

        if ("list_pt".equals(listName)) {
            return context.getString(R.string.ab_list_pt_url);
        }

        if ("list_ru".equals(listName)) {
            return context.getString(R.string.ab_list_ru_url);
        }

        if ("adguard_list".equals(listName)) {
            return context.getString(R.string.ab_list_adguard_url);
        }

        if ("fanboy_list".equals(listName)) {
            return context.getString(R.string.ab_list_fanboy_url);
        }

        if ("easy_list".equals(listName)) {
            return context.getString(R.string.ab_list_easy_url);
        }

        if ("easy_privacy".equals(listName)) {
            return context.getString(R.string.ab_list_privacy_url);
        }
        return "";
    }

    /**
     * A null context returns at once and leaves every field unset. Folder and rules file are
     * prepared before cleanup and before the engine is pointed at the folder; list tasks come last
     * because they need both context and dataDir.
     */
    public void initialize(Context ctx) {
        if (ctx == null) {
            return;
        }
        context = ctx;
        // For example, getFilesDir()/data/adblock.
        dataDir = ctx.getFilesDir() + DATA_DIR_NAME;

        File file = new File(dataDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        rulesFile = new File(file, RULES_FILE_NAME);
        // The bundled rules are unpacked on the first start; an empty rules file is created up
        // front, if the bundle had none, so that readRulesFile finds it on first import.
        if (!rulesFile.exists()) {
            unpackBundledRules();
            try {
                // Does nothing if the unzip already produced the file; an IOException here is
                // ignored, and later reads of the file just print an error.
                rulesFile.createNewFile();
            } catch (IOException e) {
            }
        }

        removeLegacyFiles();

        // The web engine, when it is on, matches requests against the lists in this folder.
        if (Zenlarix.getInstance().getEnabled() && Zenlarix.getInstance().getSharedStatics() != null) {
            Zenlarix.getInstance().getSharedStatics().initAdBlock(dataDir, false);
        }

        // Each enabled list is queued with a 15000 ms timeout. Lists refreshed within the last day
        // are filtered out by the task itself, not here.
        if (BrowserSettings.getInstance().isAdBlock()) {
            if (BrowserSettings.getInstance().isUboAssets()) {
                updateUboAssets();
            }

            //Adblock Filter Lists
            if (BrowserSettings.getInstance().isListAr()) {
                getInstance().enqueueListUpdate(AdblockManager.getInstance().getListUrl("list_ar"), AdblockManager.timestampKey("list_ar"), AdblockManager.listFileName("list_ar"), 15000);
            }

            if (BrowserSettings.getInstance().isListZh()) {
                getInstance().enqueueListUpdate(AdblockManager.getInstance().getListUrl("list_zh"), AdblockManager.timestampKey("list_zh"), AdblockManager.listFileName("list_zh"), 15000);
            }

            if (BrowserSettings.getInstance().isListDe()) {
                getInstance().enqueueListUpdate(AdblockManager.getInstance().getListUrl("list_de"), AdblockManager.timestampKey("list_de"), AdblockManager.listFileName("list_de"), 15000);
            }

            if (BrowserSettings.getInstance().isListEn()) {
                getInstance().enqueueListUpdate(AdblockManager.getInstance().getListUrl("list_en"), AdblockManager.timestampKey("list_en"), AdblockManager.listFileName("list_en"), 15000);
            }

            if (BrowserSettings.getInstance().isListEs()) {
                getInstance().enqueueListUpdate(AdblockManager.getInstance().getListUrl("list_es"), AdblockManager.timestampKey("list_es"), AdblockManager.listFileName("list_es"), 15000);
            }

            if (BrowserSettings.getInstance().isListFr()) {
                getInstance().enqueueListUpdate(AdblockManager.getInstance().getListUrl("list_fr"), AdblockManager.timestampKey("list_fr"), AdblockManager.listFileName("list_fr"), 15000);
            }

            if (BrowserSettings.getInstance().isListIndo()) {
                getInstance().enqueueListUpdate(AdblockManager.getInstance().getListUrl("list_indo"), AdblockManager.timestampKey("list_indo"), AdblockManager.listFileName("list_indo"), 15000);
            }

            if (BrowserSettings.getInstance().isListPt()) {
                // Reads the same string resource that getListUrl would return for "list_pt",
                // directly from ctx.
                getInstance().enqueueListUpdate(ctx.getString(R.string.ab_list_pt_url), AdblockManager.timestampKey("list_pt"), AdblockManager.listFileName("list_pt"), 15000);
            }

            if (BrowserSettings.getInstance().isListRu()) {
                getInstance().enqueueListUpdate(ctx.getString(R.string.ab_list_ru_url), AdblockManager.timestampKey("list_ru"), AdblockManager.listFileName("list_ru"), 15000);
            }

            if (BrowserSettings.getInstance().isAdguardList()) {
                getInstance().enqueueListUpdate(ctx.getString(R.string.ab_list_adguard_url), AdblockManager.timestampKey("adguard_list"), AdblockManager.listFileName("adguard_list"), 15000);
            }

            //Ad and Malware Blacklist
            if (BrowserSettings.getInstance().isFanboyList()) {
                getInstance().enqueueListUpdate(AdblockManager.getInstance().getListUrl("fanboy_list"), AdblockManager.timestampKey("fanboy_list"), AdblockManager.listFileName("fanboy_list"), 15000);
            }

            if (BrowserSettings.getInstance().isEasyList()) {
                getInstance().enqueueListUpdate(AdblockManager.getInstance().getListUrl("easy_list"), AdblockManager.timestampKey("easy_list"), AdblockManager.listFileName("easy_list"), 15000);
            }

            if (BrowserSettings.getInstance().isEasyPrivacy()) {
                getInstance().enqueueListUpdate(AdblockManager.getInstance().getListUrl("easy_privacy"), AdblockManager.timestampKey("easy_privacy"), AdblockManager.listFileName("easy_privacy"), 15000);
            }
        }
    }

    /**
     * Returns whatever FileUtils.readLines gives for the custom rules path, read fresh on each
     * call with no cache.
     */
    public List<String> readCustomRules() {
        return FileUtils.readLines(getCustomRulesPath());
    }

    /**
     * Reads the file once and caches the list. Later callers get that same list object, which
     * addDisabledHost and removeMatchingHosts change in place. The lock covers only this lazy
     * load.
     */
    public synchronized List<String> getDisabledHosts() {
        if (disabledHosts == null) {
            disabledHosts = FileUtils.readLines(getJsDisableHostsPath());
        }
        return disabledHosts;
    }

    /**
     * Collects the entries for which UrlUtils.hostMatches(host, h) holds and removes them after
     * the loop. Removing inside the for-each would throw ConcurrentModificationException. The file
     * is rewritten even when nothing matched.
     */
    public void removeMatchingHosts(String host) {
        List<String> hosts = getDisabledHosts();
        List<String> toRemove = new ArrayList<>();

        for (String h : hosts) {
            if (UrlUtils.hostMatches(host, h)) {
                toRemove.add(h);
            }
        }
        hosts.removeAll(toRemove);
        saveDisabledHosts(hosts);
    }

    /**
     * Derives URL, preference key and file name from the one list key, so all three stay
     * consistent.
     */
    public void updateList(String listName, long timeoutMillis) {
        enqueueListUpdate(getListUrl(listName),
                timestampKey(listName), listFileName(listName), timeoutMillis);
    }

    /**
     * Wraps the arguments in a task bound to INSTANCE and queues it. Whether it actually downloads
     * is decided later by shouldRun.
     */
    public void enqueueListUpdate(String url, String timestampKey, String fileName, long timeoutMillis) {
        HttpClient.getInstance().enqueue(INSTANCE.new ListUpdateTask(context, url, timestampKey, fileName, timeoutMillis));
    }

    /**
     * Six uBO lists, each with its own file and timestamp key; resetListTimestamps clears the same
     * pairs.
     */
    public void updateUboAssets() {
        //Update Ubo filter lists
        getInstance().enqueueListUpdate(context.getString(R.string.ubo_assets_filter_url), "ublock_filters_timestamp", "ubo-filters.txt", 15000);
        getInstance().enqueueListUpdate(context.getString(R.string.ubo_assets_filter_2020_url), "ublock_filters_2020_timestamp", "ubo-filters-2020.txt", 15000);
        getInstance().enqueueListUpdate(context.getString(R.string.ubo_assets_annoyances_url), "ublock_annyoances_timestamp", "ubo-annoyances.txt", 15000);
        getInstance().enqueueListUpdate(context.getString(R.string.ubo_assets_privacy_url), "ublock_privacy_timestamp", "ubo-privacy.txt", 15000);
        getInstance().enqueueListUpdate(context.getString(R.string.ubo_assets_legacy_url), "ublock_legacy_timestamp", "ubo-legacy.txt", 15000);
        getInstance().enqueueListUpdate(context.getString(R.string.ubo_assets_resource_abuse_url), "ublock_abuse_timestamp", "ubo-resource-abuse.txt", 15000);
    }

    /**
     * One download of one list. shouldRun gates it by timestamp, request fetches the text, and
     * onResponse writes the file. The file goes into the enclosing manager's dataDir.
     */
    private class ListUpdateTask extends TextRequest {
        String url = "";
        String timestampKey = "";
        String fileName;

        public ListUpdateTask(Context context,
                              String url, String timestampKey, String fileName, long timeoutMillis) {
            super(context);
            this.url = url;
            this.timestampKey = timestampKey;
            this.fileName = fileName;
            setTimeout(timeoutMillis);
        }

        /**
         * Stamps the current time, which starts the one-day wait in shouldRun.
         */
        private void markUpdated() {
            PreferencesUtil.putPreference(timestampKey, System.currentTimeMillis());
        }

        @Override
        public boolean shouldRun() {
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(timestampKey)) {
                return false;
            }

            // An absent key yields the default 0L; the cast expects the stored value to be a Long.
            long timestamp = (Long) PreferencesUtil.getPreference(timestampKey, 0L);

            // Lists are refreshed at most once a day
            if (timestamp == 0 || timestamp + ONE_DAY_MILLIS < System.currentTimeMillis()) {
                return super.shouldRun();
            }
            return false;
        }

        @Override
        public void onError() {
            // A failed fetch is stamped too, so the list waits a day like one that was fetched.
            markUpdated();
        }

        @Override
        public String request() throws IOException {
            // Uses the timeout set in the constructor from timeoutMillis.
            return HttpUtils.fetchString(context, url, getTimeout(), false);
        }

        @Override
        public void onResponse(String response) {
            // An empty body stamps the time and keeps the existing list file.
            if (TextUtils.isEmpty(response)) {
                markUpdated();
                return;
            }
            try {
                // String.split drops trailing empty strings, and lines ending in "\r\n" keep their
                // "\r".
                String[] lines = response.split("\n");
                List<String> list = new ArrayList<>();
                for (int i = 0; i < lines.length; i++) {
                    list.add(lines[i]);
                }
                String fileName;
                // An explicit file name wins; otherwise the name is derived from the URL.
                if (!TextUtils.isEmpty(this.fileName)) {
                    fileName = this.fileName;
                } else {
                    fileName = FileUtils.fileNameFromUrl(url);
                }
                String filePath = dataDir + "/" + fileName;

                // The old file is deleted so writeLines starts fresh. If anything here throws, the
                // exception is printed and no stamp is written, so the next enqueue tries again.
                FileUtils.deleteFile(filePath);
                FileUtils.writeLines(list, filePath, false);
                markUpdated();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the cache with the given list and rewrites the file from it, so memory and disk
     * match afterwards.
     */
    public synchronized void saveDisabledHosts(List<String> hosts) {
        disabledHosts = hosts;
        String filePath = getJsDisableHostsPath();

        FileUtils.deleteFile(filePath);
        FileUtils.writeLines(hosts, filePath, false);
    }
}
