/*
 * Every event names the ImageInputWidget it came from, so one listener can serve several image
 * blocks. Frame events also pass the MediaItemFrame and, for frame clicks and actions, an index.
 */
package listener;

import app.todolist.crop.MediaItemFrame;

import widget.ImageInputWidget;

/**
 * Events of an image block in the note editor. ImageViewLayout reports to its ImageInputWidget,
 * which forwards to the listener the editor set. Every method has an empty default, because each
 * receiver handles only the events it needs.
 */
public interface ImageClickListener {
    default void onImageWidgetClick(ImageInputWidget widget) {
    }

    default void onImageClick(ImageInputWidget widget) {
    }

    default void onImagesLoaded(ImageInputWidget widget) {
    }

    /**
     * Overload of the single-argument onImageClick; an implementer must override this
     * three-argument form to receive clicks on a single frame.
     */
    default void onImageClick(ImageInputWidget widget, MediaItemFrame frame, int index) {
    }

    default void onImageTouch(ImageInputWidget widget, MediaItemFrame frame) {
    }

    default void onImageEdit(ImageInputWidget widget, MediaItemFrame frame) {
    }

    default void onImageDelete(ImageInputWidget widget, MediaItemFrame frame) {
    }

    default void onImageMoved(ImageInputWidget widget, MediaItemFrame frame, int offsetX) {
    }

    default void onFrameClick(ImageInputWidget widget, MediaItemFrame frame) {
    }

    default void onFrameSelected(ImageInputWidget widget, MediaItemFrame frame) {
    }

    default void onFrameAction(ImageInputWidget widget, MediaItemFrame frame, int index) {
    }
}
