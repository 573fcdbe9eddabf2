/*
 * Generic over the resource type. Start and finish must be implemented, while update and pause
 * default to doing nothing.
 */
package listener;

/**
 * Follows the download of one resource (a skin pack): started, progress updates, paused and the
 * final result.
 */
public interface ResourceListener<T> {

    void onDownloadStarted(T resource);

    /**
     * success false comes with the failure text in message; success true with "".
     */
    void onDownloadFinished(T resource, boolean success, String message);

    default void onDownloadUpdate(T resource) {
    }

    default void onDownloadPaused(T resource) {
    }
}
