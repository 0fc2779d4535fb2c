/*
 * Copies a database file from the assets into the app's database folder once, so Parse's local
 * datastore starts out seeded. An existing file is never overwritten, and a missing asset is only
 * logged. The copy goes to a temporary file that is then renamed into place. It must run before
 * Parse creates its own store there, or the seed is skipped.
 */
package com.dorrito.main.helper;

import android.content.Context;

import com.dorrito.main.CRGLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Seeds Parse's local datastore: when the app has no store yet, the store shipped in the
 * assets is copied to where Parse keeps it, so a first start without a network shows the
 * seeded catalogue.
 */
public class DBHelper {
    private static final String TAG = "DBHelper";
    /** The name of Parse's local datastore database, and of the seed in the assets. */
    public static final String DB_NAME = "ParseOfflineStore";

    private final Context context;

    public DBHelper(Context context) {
        this.context = context;
    }

    /**
     * Copies the seed store in when there is no store yet. Without a seed in the assets
     * nothing is done.
     */
    public void openDataBase() throws IOException {
        // getDatabasePath only builds the path in the app's databases folder; neither the file nor
        // its folder need exist yet.
        File store = context.getDatabasePath(DB_NAME);
        if (store.exists()) {
            return;
        }
        InputStream in;
        try {
            in = context.getAssets().open(DB_NAME);
        } catch (IOException e) {
            CRGLog.d(TAG, "no seed store in the assets");
            return;
        }
        File parent = store.getParentFile();
        // Before throwing, the asset stream is closed so it is not left open.
        if (!parent.exists() && !parent.mkdirs()) {
            in.close();
            throw new IOException("cannot create " + parent);
        }
        // Copied under another name first, so a failed copy leaves no half-written store.
        File temp = new File(parent, DB_NAME + ".seed");
        // FileOutputStream truncates a .seed file left behind by an interrupted copy, so a retry
        // starts from an empty file.
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            out.close();
            in.close();
        }
        // The rename stays in one folder, so a store path that exists always holds a whole copy;
        // on failure the temp file is deleted, and the next start tries again from the asset.
        if (!temp.renameTo(store)) {
            temp.delete();
            throw new IOException("cannot move the seed store to " + store);
        }
        CRGLog.d(TAG, "seed store copied to " + store);
    }
}
