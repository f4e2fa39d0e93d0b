/*
 * Describes one downloadable URL. Constructors that take a url derive its extension, a mime type
 * when none is given, and the "url_" key. When no title is given, they also take a title from the
 * last path segment. The no-argument constructor leaves every field for SimpleUrlResourceDao to
 * fill. Equality and hashing use only the url.
 */
package com.draverel.swan.request;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.download.core.TaskInfo;
import app.download.core.cache.CacheModel;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlResource implements TaskInfo, CacheModel<UrlResource> {
	String url;
	String key;
	String title;
	String mimeType;
	String extension;
	String referer;
	private int rowId;

	private String decodeUrl(Uri uri) {
		// The scheme-specific part is decoded and re-encoded so that different percent-encodings
		// of one address yield one key; the scheme is not part of it. If either step throws, the
		// raw text is kept. For "//x/a%20b" the result is "%2F%2Fx%2Fa+b".
		String text = uri.getSchemeSpecificPart();
		try {
			text = URLEncoder.encode(
					URLDecoder.decode(text, "utf-8"), "utf-8");
		} catch (Exception e) {
		}
		return text;
	}

	private void deriveFields() {
		extension = MimeTypeMap.getFileExtensionFromUrl(this.url);
		// The mime type is looked up only when an extension was found and no mime type was given.
		if (!TextUtils.isEmpty(extension) && TextUtils.isEmpty(mimeType)) {
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		Uri uri = Uri.parse(this.url);
		key = "url_" + decodeUrl(uri);
		if (!TextUtils.isEmpty(title)) {
			return;
		}
		// A single trailing slash is ignored: path "/files/report.pdf/" gives "report.pdf", and an
		// empty path or "/" gives "/".
		String text = uri.getPath();
		if (TextUtils.isEmpty(text)) {
			title = "/";
			return;
		}
		if (text.endsWith("/")) {
			text = text.substring(0, text.length() - 1);
		}
		if (TextUtils.isEmpty(text)) {
			title = "/";
			return;
		}
		int index = text.lastIndexOf('/');
		if (index < 0) {
			title = text;
		} else {
			title = text.substring(index + 1);
		}
	}

	@Override
	public String getUrl() {
		return url;
	}

	public UrlResource(String url) {
		this.url = url;
		deriveFields();
	}

	public UrlResource(String url, String title) {
		this.url = url;
		this.title = title;
		deriveFields();
	}

	public UrlResource(String url, String title, String mimeType) {
		this.url = url;
		this.title = title;
		this.mimeType = mimeType;
		deriveFields();
	}

	public UrlResource(String url, String title, String mimeType, String referer) {
		this.url = url;
		this.title = title;
		this.mimeType = mimeType;
		this.referer = referer;
		deriveFields();
	}

	public UrlResource() {
	}

	@Override
	public void copyTo(UrlResource target) {
		target.url = url;
		target.key = key;
		target.title = title;
		target.mimeType = mimeType;
		target.extension = extension;
		target.referer = referer;
		target.setRowId(rowId);
	}

	public int getRowId() {
		return rowId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		UrlResource info = (UrlResource) o;

		return TextUtils.equals(url, info.url);
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getReferer() {
		return referer;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int hashCode() {
		return url != null ? url.hashCode() : 0;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
