package com.fenvolia.common.tasker;

/**
 * One variable a plug-in returns, as a config screen lists it to Tasker: the name without "%",
 * with an optional label and description.
 */
public class TaskerVariableClass {
    private final String name;
    private final String label;
    private final String description;

    public TaskerVariableClass(String name) {
        this(name, null, null);
    }

    public TaskerVariableClass(String name, String label, String description) {
        this.name = name;
        this.label = label;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    /**
     * Tasker's relevant-variable form: "%name", then the label and the description on their own
     * lines.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("%").append(name);
        if (label != null) {
            builder.append("\n").append(label);
            if (description != null) builder.append("\n").append(description);
        }
        return builder.toString();
    }
}
