package work.constraints;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import androidx.work.Logger;

import androidx.work.impl.constraints.controllers.NetworkMeteredController;
import androidx.work.impl.constraints.controllers.NetworkNotRoamingController;
import androidx.work.impl.constraints.controllers.NetworkUnmeteredController;

import androidx.work.impl.model.WorkSpec;

/**
 * Tracks when the constraints of a list of work specs are met.
 */
public class WorkConstraintsTracker implements androidx.work.impl.constraints.controllers.ConstraintController.OnConstraintUpdatedCallback {

    public static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");

    @Nullable public final ConstraintsCallback callback;
    public final androidx.work.impl.constraints.controllers.ConstraintController<?>[] constraintControllers;
    public final Object lock;

    public WorkConstraintsTracker(@NonNull Context context,
                                  @NonNull androidx.work.impl.utils.taskexecutor.TaskExecutor taskExecutor,
                                  @Nullable ConstraintsCallback callback) {
        // Only the application context reaches the controllers, never the context the caller
        // passed in.
        Context appContext = context.getApplicationContext();
        this.callback = callback;
        constraintControllers =
                new androidx.work.impl.constraints.controllers.ConstraintController<?>[]{
                        new androidx.work.impl.constraints.controllers.BatteryChargingController(appContext, taskExecutor),
                        new androidx.work.impl.constraints.controllers.BatteryNotLowController(appContext, taskExecutor),
                        new androidx.work.impl.constraints.controllers.StorageNotLowController(appContext, taskExecutor),
                        new androidx.work.impl.constraints.controllers.NetworkConnectedController(appContext, taskExecutor),
                        new NetworkUnmeteredController(appContext, taskExecutor),
                        new NetworkNotRoamingController(appContext, taskExecutor),
                        new NetworkMeteredController(appContext, taskExecutor)
                };
        lock = new Object();
    }

    /**
     * Callback when constraints are met.
     *
     * @param workSpecIds A list of work spec ids that have their constraints met.
     */
    @Override
    public void onConstraintMet(@NonNull List<String> workSpecIds) {
        // isConstrained below takes the same lock again; Java monitors are reentrant, so this
        // nesting does not deadlock.
        synchronized (lock) {
            // Ids that fail isConstrained are dropped; the callback still runs, possibly with an
            // empty list.
            List<String> eligibleWorkSpecIds = new ArrayList<>();
            for (String workSpecId : workSpecIds) {
                if (isConstrained(workSpecId)) {
                    Logger.get().debug(TAG,
                            String.format("Constraints met for %s", workSpecId));
                    eligibleWorkSpecIds.add(workSpecId);
                }
            }
            // With no callback, results are still filtered and logged but then discarded.
            if (callback != null) {
                callback.onConstraintsMet(eligibleWorkSpecIds);
            }
        }
    }

    /**
     * Callback when constraints are not met.
     *
     * @param workSpecIds A list of work spec ids that have their constraints violated.
     */
    @Override
    public void onConstraintNotMet(@NonNull List<String> workSpecIds) {
        // Failed ids are forwarded as received, with no filtering.
        synchronized (lock) {
            if (callback != null) {
                callback.onConstraintsFailed(workSpecIds);
            }
        }
    }

    /**
     * Checks to see if a particular work's constraints are met.
     *
     * @param workSpecId The work spec id.
     * @return {@code true} If all the constraints are met.
     */
    public boolean isConstrained(@NonNull String workSpecId) {
        synchronized (lock) {
            // The first controller whose d returns true ends the check, so array order decides
            // which one is logged.
            for (androidx.work.impl.constraints.controllers.ConstraintController<?> constraintController : constraintControllers) {
                if (constraintController.isWorkSpecConstrained(workSpecId)) {
                    Logger.get().debug(TAG,
                            String.format("Work %s constrained by %s", workSpecId,
                                    constraintController.getClass().getSimpleName()));
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Replaces the tracked work: callbacks are detached while the controllers get the new work.
     */
    public void replaceWork(@NonNull Iterable<WorkSpec> workSpecs) {
        // Three separate passes: no controller gets the tracker back until every controller has
        // received the new work, and callbacks from other threads wait on the lock until all
        // passes finish.
        synchronized (lock) {
            for (androidx.work.impl.constraints.controllers.ConstraintController<?> controller : constraintControllers) {
                controller.setCallback(null);
            }
            for (androidx.work.impl.constraints.controllers.ConstraintController<?> controller : constraintControllers) {
                controller.replace(workSpecs);
            }
            for (androidx.work.impl.constraints.controllers.ConstraintController<?> controller : constraintControllers) {
                controller.setCallback(this);
            }
        }
    }

    /**
     * Reset the controllers and trackers to not have any work.
     */
    public void reset() {
        synchronized (lock) {
            for (androidx.work.impl.constraints.controllers.ConstraintController<?> controller : constraintControllers) {
                controller.reset();
            }
        }
    }
}
