/*
 * Holds an immutable pair of long bounds, start and end, set through SpanBuilder. Both default to
 * 0, and the builder does not check that start is at most end.
 */
package app.query;

public final class Span {

    private static final Span DEFAULT = builder().build();

    private final long end;

    private final long start;

    /**
     * The constructor takes end before start, and SpanBuilder.build passes them in that order;
     * Window's constructor uses the opposite order.
     */
    Span(long end, long start) {
        this.end = end;
        this.start = start;
    }

    
    public static SpanBuilder builder() {
        return new SpanBuilder();
    }

    public long getStart() {
        return this.start;
    }
    
    public long getEnd() {
        return this.end;
    }
    
    
    public static final class SpanBuilder {

        private long end = 0L;
        private long start = 0L;

        SpanBuilder() {}

        public Span build() {
            return new Span(this.end, this.start);
        }
        
        public SpanBuilder setStart(long start) {
            this.start = start;
            return this;
        }
        
        public SpanBuilder setEnd(long end) {
            this.end = end;
            return this;
        }

    }
}
