/*
 * Loader for UrlResource. It builds a DownloadInfo from the resource's key, title and url, picks
 * the file the download goes into, and supplies an EmptyFetcher. Instances come only from the
 * nested factory, because the constructor is private.
 */
package com.draverel.swan.request;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import app.download.core.DownloadManager;
import app.download.core.loader.BaseFactory;
import app.download.core.loader.BaseLoader;
import app.download.core.loader.DataFetcher;
import app.download.core.loader.EmptyFetcher;
import app.download.core.loader.LoaderRegistry;
import app.download.core.loader.ResourceLoader;

import java.io.File;
import java.util.Locale;

public class ResourceFileHelper extends BaseLoader<UrlResource> {

	private final Context context;

	@Override
	public DownloadInfo getResourceId(UrlResource info) {
		DownloadInfo resourceId = new DownloadInfo();
		resourceId.setKey(info.getKey());
		resourceId.setTitle(info.getTitle());
		resourceId.setResource(info);
		resourceId.setUrl(info.getUrl());
		return resourceId;
	}

	@Override
	public File getCacheFile(UrlResource info, DownloadInfo downloadInfo) {
		File dir = DownloadManager.getInstance().getOptions().getCacheDir();
		if (dir == null) {
			// With no configured cache dir, a private app dir is used when external storage is not
			// mounted and is removable; otherwise the app's external files dir is used.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
				dir = context.getDir("swans", Context.MODE_PRIVATE);
			} else {
				dir = context.getExternalFilesDir("swans");
			}
		}
		// Every "url_" in the key is removed, and the extension is appended when present: key
		// "url_file" with extension "png" gives "file.png".
		String name = info.getKey().replace("url_", "");
		String ext = info.extension;
		if (TextUtils.isEmpty(ext)) {
			return new File(dir, name);
		}
		return new File(dir, String.format(Locale.US, "%s.%s", name, ext));
	}

	@Override
	public DataFetcher<UrlResource> buildFetcher(UrlResource info) {
		return new EmptyFetcher<UrlResource>();
	}

	private ResourceFileHelper(Context context) {
		this.context = context;
	}

	public static class ResourceFileHelperFactory extends BaseFactory<UrlResource> {

		@Override
		public ResourceLoader<UrlResource, DownloadInfo> build(Context context, LoaderRegistry registry) {
			return new ResourceFileHelper(context);
		}
	}
}
