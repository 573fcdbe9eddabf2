/*
 * from() wraps the application context. load runs one media-store query for the chosen collection,
 * ordered by date added descending, and turns each row into an AudioFile whose content uri is
 * built from the row id. The cursor is closed in a finally block, even if converting a row throws.
 */
package loader;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

import media.AudioFile;

/**
 * Lists the audio files of the device from the media store, newest first. Runs a query, so call it
 * off the main thread; it needs the storage (audio) read permission.
 */
public class AudioLoader {
    /**
     * load reads these columns by index 0 to 4 in this order, so any change here must be matched
     * there.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE,
    };

    private final Context context;

    private AudioLoader(Context context) {
        // Only the application context is kept.
        this.context = context.getApplicationContext();
    }

    public static AudioLoader from(Context context) {
        return new AudioLoader(context);
    }

    /**
     * An empty list when nothing is found or the query gives no cursor.
     */
    public ArrayList<AudioFile> load(AudioType type) {
        ArrayList<AudioFile> files = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(type.contentUri, PROJECTION, null, null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return files;
        }
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // withAppendedId adds the row id as the last path segment of the collection uri,
                // giving the single item's uri.
                String uri = ContentUris.withAppendedId(type.contentUri, id).toString();
                files.add(new AudioFile(uri, cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getLong(4)));
            }
        } finally {
            cursor.close();
        }
        return files;
    }
}
