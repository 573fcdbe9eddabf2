/*
 * Queries the content resolver once for a uri and keeps whichever of three columns the provider
 * supplies, filling the gaps with defaults. fromUri is the only way to build an instance, and the
 * getters return the stored values unchanged.
 */
package document;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

/**
 * Display name, size and last-modified time of a document picked through the system file picker,
 * read from its content provider.
 */
public class DocumentInfo {
    private final String name;
    private final long size;
    private final long lastModified;

    private DocumentInfo(String name, long size, long lastModified) {
        this.name = name;
        this.size = size;
        this.lastModified = lastModified;
    }

    /**
     * null when the provider has no row for the uri or cannot be queried. A missing size is 0; a
     * missing modification time is the time of this call.
     */
    public static DocumentInfo fromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        // The null projection asks for every column the provider offers, so each lookup below
        // finds its column only if it exists. Try-with-resources closes the cursor on every return
        // path.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String name = null;
            long size = 0;
            long lastModified = System.currentTimeMillis();
            // getColumnIndex answers -1 for a column the provider lacks, hence the >= 0 checks. A
            // present but null cell also keeps the default.
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (nameIndex >= 0 && !cursor.isNull(nameIndex)) {
                name = cursor.getString(nameIndex);
            }
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                size = cursor.getLong(sizeIndex);
            }
            int modifiedIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
            if (modifiedIndex >= 0 && !cursor.isNull(modifiedIndex)) {
                lastModified = cursor.getLong(modifiedIndex);
            }
            if (name == null) {
                // With no display name, the name falls back to the uri's last path segment, so a
                // uri ending in /document/42 gives "42".
                name = uri.getLastPathSegment();
            }
            return new DocumentInfo(name, size, lastModified);
        } catch (Exception e) {
            // Any exception from the query or from reading the row gives null, the same answer as
            // a missing row, so callers have one case to handle.
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }
}
