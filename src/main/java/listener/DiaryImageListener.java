/*
 * Per-image callbacks within a block, each naming the MediaItemFrame touched. Touch and delete
 * extend the three taps the interface lists.
 */
package listener;

import app.todolist.crop.MediaItemFrame;

/**
 * Taps on one image of an image block: on the image itself, on its edit icon or on its video play
 * icon. Every method has an empty default, because a receiver handles only the taps it needs.
 */
public interface DiaryImageListener {
    default void onImageClick(MediaItemFrame frame) {
    }

    default void onImageIconClick(MediaItemFrame frame) {
    }

    default void onVideoIconClick(MediaItemFrame frame) {
    }

    default void onImageTouch(MediaItemFrame frame) {
    }

    default void onImageDelete(MediaItemFrame frame) {
    }
}
