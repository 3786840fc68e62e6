/*
 * Bundles a query's time range, list of filters, pager and sort-order text into one immutable
 * object. Instances are made through QueryBuilder, whose defaults are a null range, no filters, a
 * null pager and an empty sort order. toBytes hands the whole object to Encoder.encode.
 */
package app.query;

import encoding.Encoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Query {

    private static final Query DEFAULT = builder().build();
    /**
     * Null unless setRange was called, so readers of getRange must allow for null.
     */
    private final Span range;

    private final List filters;

    private final Pager pager;

    private final String sortOrder;

    Query(Span range, List filters, Pager pager, String sortOrder) {
        this.range = range;
        this.filters = filters;
        this.pager = pager;
        this.sortOrder = sortOrder;
    }

    
    public static QueryBuilder builder() {
        return new QueryBuilder();
    }

    public String getSortOrder() {
        return sortOrder;
    }
    
    public Pager getPager() {
        return pager;
    }
    
    public List getFilters() {
        return filters;
    }
    
    public Span getRange() {
        return range;
    }
    
    /**
     * Delegates entirely to Encoder.encode, so the byte layout is defined there.
     */
    public byte[] toBytes() {
        return Encoder.encode(this);
    }
    
    public static final class QueryBuilder {

        private Span range = null;
        private List filters = new ArrayList();
        private Pager pager = null;
        private String sortOrder = "";

        QueryBuilder() {}

        /**
         * Filters keep the order in which they are added, and the same Filter may be added more
         * than once.
         */
        public QueryBuilder addFilter(Filter filter) {
            this.filters.add(filter);
            return this;
        }
        
        public Query build() {
            // The filter list is wrapped as a view, not copied, so filters added to this builder
            // after build also appear in Queries already built.
            return new Query(this.range, Collections.unmodifiableList(this.filters), this.pager, this.sortOrder);
        }
        
        public QueryBuilder setSortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }
        
        public QueryBuilder setPager(Pager pager) {
            this.pager = pager;
            return this;
        }
        
        public QueryBuilder setRange(Span range) {
            this.range = range;
            return this;
        }
        
    }
}
