/*
 * Wraps a single Window describing the page to fetch. The builder leaves it null unless setWindow
 * is called.
 */
package app.query;

public final class Pager {

    private static final Pager DEFAULT = builder().build();

    private final Window window;

    /**
     * Package-private, so Pager instances are created only through PagerBuilder.
     */
    Pager(Window window) {
        this.window = window;
    }

    
    public static PagerBuilder builder() {
        return new PagerBuilder();
    }

    public Window getWindow() {
        return window;
    }
    
    public static final class PagerBuilder {

        private Window window = null;

        PagerBuilder() {}

        public Pager build() {
            return new Pager(this.window);
        }
        
        public PagerBuilder setWindow(Window window) {
            this.window = window;
            return this;
        }
        
    }
}
