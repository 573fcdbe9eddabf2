/*
 * Wraps an activity result launcher so that one registration serves many launches: set the
 * callback, then launch, and the result goes to that callback once.
 */
package result;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

/**
 * One activity-result launcher whose callback is chosen at each launch. It must be registered
 * while the activity is being created and unregistered when it is destroyed.
 */
public class ResultLauncher<I, O> {

    public ActivityResultLauncher<I> launcher;
    public ActivityResultCallback<O> callback;

    public void register(ComponentActivity activity, ActivityResultContract<I, O> contract) {
        launcher = activity.registerForActivityResult(contract, result -> {
            ActivityResultCallback<O> current = callback;
            // The callback is cleared before it runs, so each result reaches one callback only. A
            // callback that sets a new callback and launches again keeps the new one.
            callback = null;
            if (current != null) {
                current.onActivityResult(result);
            }
        });
    }

    public ResultLauncher<I, O> setCallback(ActivityResultCallback<O> callback) {
        this.callback = callback;
        return this;
    }

    public void launch(I input) {
        // Before register or after unregister, launch does nothing and no result arrives.
        if (launcher != null) {
            launcher.launch(input);
        }
    }

    public void unregister() {
        if (launcher != null) {
            launcher.unregister();
            launcher = null;
        }
        callback = null;
    }
}
