package app.todolist.crop;

/**
 * Holds one shared listener that receives progress as a percentage and the height the task
 * create sheet takes.
 */
public class ProgressNotifier {

    public interface ProgressListener {
        void onProgress(int percentage);

        /** The height in pixels that the create sheet and keyboard take at the bottom of the screen. */
        void onKeyboardHeight(int height);
    }

    public static ProgressNotifier instance;
    public ProgressListener listener;

    public static ProgressNotifier getInstance() {
        if (instance == null) {
            // The second null check stops two threads that both passed the first from each
            // creating an instance.
            synchronized (ProgressNotifier.class) {
                if (instance == null) {
                    instance = new ProgressNotifier();
                }
            }
        }
        return instance;
    }
}
