/*
 * Fires a single vibration through the system Vibrator: VibrationEffect from API 26, the older
 * millisecond call below that. Every failure ends silently.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * A short buzz as feedback, such as when a task is ticked off.
 */
public class VibrateUtils {

    public static void vibrate(Context context, long millis) {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // DEFAULT_AMPLITUDE leaves the strength to the device. createOneShot throws for
                // millis of 0 or less, which the catch absorbs.
                vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(millis);
            }
        } catch (Exception ignored) {
            // No vibration permission or service: the feedback is only a nicety.
        }
    }
}
