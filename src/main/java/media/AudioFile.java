/*
 * An immutable value holder filled once by its constructor. The getters return the stored fields
 * as they are, except getFileName.
 */
package media;

/**
 * One audio file found on the device by loader.AudioLoader: its content uri (as a string), the
 * title from the media store, the display file name, the duration in milliseconds and the size in
 * bytes.
 */
public class AudioFile {
    private final String uri;
    private final String title;
    private final String fileName;
    private final long duration;
    private final long size;

    public AudioFile(String uri, String title, String fileName, long duration, long size) {
        this.uri = uri;
        this.title = title;
        this.fileName = fileName;
        this.duration = duration;
        this.size = size;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Never null, so callers can search in it.
     */
    public String getFileName() {
        // A row with no display name stores null, and this turns it into "", so a contains()
        // search on it simply finds no match.
        return fileName == null ? "" : fileName;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }
}
