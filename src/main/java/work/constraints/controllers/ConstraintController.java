package work.constraints.controllers;

import androidx.work.impl.model.WorkSpec;

import java.util.List;

/**
 * Tracks one kind of constraint (battery, storage or network) for a set of work specs, using
 * WorkManager's controller for it, and tells its listener when that constraint changes.
 */
public abstract class ConstraintController {
    /**
     * Told with the ids of the tracked work specs when the constraint becomes met or not met.
     */
    public interface Listener {
        void onConstraintsStateChanged(List<String> workSpecs);

        void onAllConstraintsNotMet(List<String> workSpecs);
    }

    private final androidx.work.impl.constraints.controllers.ConstraintController<?> controller;

    protected ConstraintController(androidx.work.impl.constraints.controllers.ConstraintController<?> controller) {
        this.controller = controller;
    }

    public void setListener(Listener listener) {
        controller.setCallback(listener == null ? null
                : new androidx.work.impl.constraints.controllers.ConstraintController.OnConstraintUpdatedCallback() {
            @Override
            public void onConstraintMet(List<String> workSpecIds) {
                listener.onConstraintsStateChanged(workSpecIds);
            }

            @Override
            public void onConstraintNotMet(List<String> workSpecIds) {
                listener.onAllConstraintsNotMet(workSpecIds);
            }
        });
    }

    /**
     * Tracks the work specs among these that have this constraint.
     */
    public void replace(Iterable<WorkSpec> workSpecs) {
        controller.replace(workSpecs);
    }

    public void reset() {
        controller.reset();
    }

    public boolean isConstrained(String workSpecId) {
        return controller.isWorkSpecConstrained(workSpecId);
    }
}
