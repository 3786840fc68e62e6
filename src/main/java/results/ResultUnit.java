package results;

/**
 * The single "no value" result of a task that is run for its effect.
 */
public final class ResultUnit {
    public static final ResultUnit INSTANCE = new ResultUnit();

    private ResultUnit() {
    }
}
