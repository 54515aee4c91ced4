package com.welletec.android.library;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * An asset opened for the engine, read at any offset. The stream is reopened to read backwards.
 */
public class File {
	long length = -1;
	private final String path;
	private InputStream stream;
	private long position;

	/**
	 * Opens path, or path2 when that fails and path2 is given.
	 */
	File(AssetManager assets, String path, String path2) throws IOException {
		InputStream opened;
		try {
			opened = assets.open(path);
		} catch (IOException e) {
			if (path2 == null) {
				throw e;
			}
			opened = assets.open(path2);
			path = path2;
		}
		this.path = path;
		this.stream = opened;
	}

	/**
	 * Fills dest from byte offset of the file; answers the count, 0 at the end or on an error.
	 */
	int read(AssetManager assets, long offset, byte[] dest) {
		try {
			if (stream == null || offset < position) {
				close();
				stream = assets.open(path);
				position = 0;
			}
			while (position < offset) {
				long skipped = stream.skip(offset - position);
				if (skipped <= 0) {
					return 0;
				}
				position += skipped;
			}
			int count = 0;
			while (count < dest.length) {
				int read = stream.read(dest, count, dest.length - count);
				if (read < 0) {
					break;
				}
				count += read;
			}
			position += count;
			return count;
		} catch (IOException e) {
			Log.w("FatApps", "Failed to read " + path + " at " + offset, e);
			return 0;
		}
	}

	void determineLength(AssetManager assets) {
		byte[] buffer = new byte[8192];
		long total = 0;
		try {
			InputStream in = assets.open(path);
			try {
				int read;
				while ((read = in.read(buffer)) >= 0) {
					total += read;
				}
			} finally {
				in.close();
			}
			length = total;
		} catch (IOException e) {
			Log.w("FatApps", "Failed to measure " + path, e);
		}
	}

	void close() {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log.w("FatApps", "Failed to close " + path, e);
			}
			stream = null;
		}
	}
}
