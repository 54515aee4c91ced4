/*
 * Opens asset files by path and reads, sizes and closes them through opaque handles, passing the
 * AssetManager to File for each operation. Handles are returned as Object; read, length and close
 * act only on File handles, and otherwise return 0, return -1 or do nothing.
 */
package com.welletec.android.library;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;

public class ResourceAccess {
    /**
     * Taken from the activity at construction, so Gateway.getActivity must return an activity by
     * then.
     */
    protected AssetManager mAssets;

    public ResourceAccess() {
		mAssets = Gateway.getActivity().getResources().getAssets();
    }

    public void release()
    {}

    Object openForRead(String path)
    {
        File r = null;
        String path2 = null;
        // For .sio2 and .zip paths, a second path with .ogg appended is passed to File as well,
        // e.g. "a.zip" also gives "a.zip.ogg".
        if ( path.endsWith(".sio2") || path.endsWith(".zip") ) {
            path2 = path + ".ogg";
        }

        try {
            r = new File(mAssets, path, path2);
        } catch (IOException e) {
            Log.w("FatApps", "Failed to open file " + path + (path2 == null ? "" : (" | " + path2)) + " for read");
            return null;
        }

        return r;
    }

    int read(Object handle, long offset, byte[] dest)
    {
        int r = 0;
        if (handle instanceof File) {
            File file = (File)handle;
            r = file.read(mAssets, offset, dest);
        }
        return r;
    }

    long length(Object handle)
    {
        long l = -1;
        if (handle instanceof File) {
            File file = (File)handle;
            // A negative length means not yet known; it is worked out on first request and kept in
            // the File.
            if (file.length < 0) {
                file.determineLength(mAssets);
            }
            l = file.length;
        }
        return l;
    }

    void close(Object handle)
    {
        if (handle instanceof File) {
            File file = (File)handle;
            file.close();
        }
    }
}
