/*
 * The four boolean queries return false unless overridden. The two ElementType events pass an
 * untyped extra, whose type the receiver must know for that element type.
 */
package listener;

import app.todolist.editor.ElementType;

/**
 * Callbacks between the note editor's text fields, its EditorLayer and the screen that hosts it.
 * Every method has a default, because each side implements only the part it uses: the boolean
 * queries answer false (nothing intercepted) and the events do nothing.
 */
public interface EditorCallback {
    default boolean interceptMenu() {
        return false;
    }

    default boolean interceptSelection() {
        return false;
    }

    default boolean isStickyToolbar() {
        return false;
    }

    default boolean isPreviewMode() {
        return false;
    }

    default void onContentChanged() {
    }

    default void onEditorReady() {
    }

    default void onCaretMoved() {
    }

    default void onSelectionMade() {
    }

    default void onEditorEvent(ElementType type, Object extra) {
    }

    default void onElementAction(ElementType type, Object extra) {
    }
}
