package icons;

/**
 * A drawable resource: its id and its name.
 */
public class DrawableIcon {
    private final int resId;
    private final String name;

    public DrawableIcon(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }
}
