/*
 * Each constant carries the collection uri that AudioLoader queries and builds item uris from. The
 * field is package-private, so only the loader package reads it.
 */
package loader;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Which media collection AudioLoader reads; AUDIO is the device's audio files.
 */
public enum AudioType {
    AUDIO(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

    final Uri contentUri;

    AudioType(Uri contentUri) {
        this.contentUri = contentUri;
    }
}
