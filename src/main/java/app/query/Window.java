/*
 * Holds an immutable start and end as longs, made through WindowBuilder. Both default to 0, and
 * nothing checks their relative order.
 */
package app.query;

public final class Window {

    private static final Window DEFAULT = builder().build();

    private final long start;

    private final long end;

    /**
     * Takes start before end, unlike Span's constructor, so direct callers in this package must
     * mind the order.
     */
    Window(long start, long end) {
        this.start = start;
        this.end = end;
    }

    
    public static WindowBuilder builder() {
        return new WindowBuilder();
    }

    public long getStart() {
        return this.start;
    }
    
    public long getEnd() {
        return this.end;
    }
    
    
    public static final class WindowBuilder {

        private long start = 0L;
        private long end = 0L;

        WindowBuilder() {}

        public Window build() {
            return new Window(this.start, this.end);
        }
        
        public WindowBuilder setStart(long start) {
            this.start = start;
            return this;
        }
        
        public WindowBuilder setEnd(long end) {
            this.end = end;
            return this;
        }
    }
}
