package textchange;

/**
 * Listener given to a TextChangeHandler. The editor installs an empty one.
 */
public interface DefaultTextChangeListener {
}
