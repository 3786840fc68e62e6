/*
 * Combines seven constraint controllers and tells an optional ConstraintsCallback which work specs
 * may run. Each controller reports changes through the Listener methods. onConstraintsStateChanged
 * re-checks every reported id against all controllers and passes on only those that none of them
 * constrains. replaceWorkSpecs swaps the tracked ids in every controller, and reset resets each
 * controller. Checks, replacement, reset and callback delivery all run under one lock, so within
 * this tracker they never overlap.
 */
package work.constraints;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Logger;

import java.util.ArrayList;
import java.util.List;

import work.constraints.controllers.BatteryChargingController;
import work.constraints.controllers.BatteryNotLowController;
import work.constraints.controllers.ConstraintController;
import work.constraints.controllers.NetworkConnectedController;
import work.constraints.controllers.NetworkMeteredController;
import work.constraints.controllers.NetworkNotRoamingController;
import work.constraints.controllers.NetworkUnmeteredController;
import work.constraints.controllers.StorageNotLowController;
import work.utils.TaskExecutor;

/**
 * Tracks a set of constraint controllers and reports to a {@link ConstraintsCallback}
 * which work specs have their constraints met.
 */
public class WorkConstraintsTracker implements ConstraintController.Listener {
    private static final String LOG_TAG = Logger.tagWithPrefix("WorkConstraintsTracker");
    /**
     * Fixed for the tracker's life. The order decides which controller the debug log names when
     * several constrain the same spec.
     */
    private final ConstraintController[] controllers;
    /**
     * May be null; state changes are then still checked but reported to no one.
     */
    private final ConstraintsCallback callback;
    /**
     * Callbacks run while this lock is held.
     */
    private final Object lock;

    public WorkConstraintsTracker(@NonNull Context context, @NonNull TaskExecutor taskExecutor,
                                  @Nullable ConstraintsCallback callback) {

        // The controllers receive the application context rather than whatever shorter-lived
        // context was passed in.
        context = context.getApplicationContext();
        this.callback = callback;
        controllers = new ConstraintController[]{
                new BatteryNotLowController(context, taskExecutor),
                new BatteryChargingController(context, taskExecutor),
                new StorageNotLowController(context, taskExecutor),
                new NetworkConnectedController(context, taskExecutor),
                new NetworkUnmeteredController(context, taskExecutor),
                new NetworkNotRoamingController(context, taskExecutor),
                new NetworkMeteredController(context, taskExecutor),
        };
        lock = new Object();
    }

    @Override
    public void onConstraintsStateChanged(@NonNull List<String> workSpecs) {
        synchronized (lock) {
            List<String> matchingWorkSpecs = new ArrayList<>();
            String workSpecId;
            for (int i = 0; i < workSpecs.size(); i++) {
                workSpecId = workSpecs.get(i);
                if (isUnconstrained(workSpecId)) {
                    Logger.get().debug(LOG_TAG, String.format("Constraints met for %s", workSpecId));
                    matchingWorkSpecs.add(workSpecId);
                }
            }
            if (callback != null) {
                callback.onConstraintsMet(matchingWorkSpecs);
            }
        }
    }

    @Override
    public void onAllConstraintsNotMet(@NonNull List<String> workSpecs) {
        synchronized (lock) {
            if (callback != null) {
                callback.onConstraintsNotMet(workSpecs);
            }
        }
    }

    /**
     * @param workSpecId The work spec ID.
     * @return {@code true} if all constraints are met for the given work spec.
     */
    public boolean isUnconstrained(@NonNull String workSpecId) {
        // Stops at the first controller that reports a constraint and returns true only when none
        // does.
        synchronized (lock) {
            for (ConstraintController controller : controllers) {
                if (controller.isConstrained(workSpecId)) {
                    Logger.get().debug(LOG_TAG, String.format("Work %s constrained by %s",
                            workSpecId, controller.getClass().getSimpleName()));
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Replaces the work specs tracked by every controller with the supplied ones.
     *
     * @param newWorkSpecs The work specs that should be tracked.
     */
    public void replaceWorkSpecs(@NonNull Iterable newWorkSpecs) {
        // Listeners are detached first and reattached only after every controller holds the new
        // set. This keeps this tracker from hearing about a change while some controllers still
        // track old specs.
        synchronized (lock) {
            for (ConstraintController controller : controllers) {
                controller.setListener(null);
            }

            for (ConstraintController controller : controllers) {
                controller.replace(newWorkSpecs);
            }

            for (ConstraintController controller : controllers) {
                controller.setListener(this);
            }
        }
    }

    /**
     * Runs each controller's reset under the lock, so it cannot overlap a check or a replacement.
     */
    public void reset() {
        synchronized (lock) {
            for (ConstraintController controller : controllers) {
                controller.reset();
            }
        }
    }
}
