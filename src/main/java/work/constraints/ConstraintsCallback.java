package work.constraints;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * A callback for whether or not work specs have met their constraints.
 *
 * @see WorkConstraintsTracker
 */
public interface ConstraintsCallback {

    /**
     * Called when work specs have met all of their constraints.
     *
     * @param workSpecs The list of work spec ids that have had their constraints met.
     */
    void onConstraintsMet(@NonNull List<String> workSpecs);

    /**
     * Called with the ids of work specs whose constraints are not met.
     *
     * @param workSpecs The list of work spec ids.
     */
    void onConstraintsNotMet(@NonNull List<String> workSpecs);
}
