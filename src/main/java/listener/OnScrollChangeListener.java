/*
 * Only the vertical offset is passed.
 */
package listener;

/**
 * Receives the vertical scroll offset of a scrolling container.
 */
public interface OnScrollChangeListener {
    void onScrollChanged(int scrollY);
}
