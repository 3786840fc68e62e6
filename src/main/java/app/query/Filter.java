/*
 * Holds an immutable filter: a name and a list of values, built through FilterBuilder. The builder
 * starts with an empty name and an empty list. build wraps whatever list the builder holds at that
 * moment.
 */
package app.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Filter {

    private static final Filter DEFAULT = builder().build();

    private final String name;
    private final List values;

    Filter(String name, List values) {
        this.name = name;
        this.values = values;
    }

    
    public static FilterBuilder builder() {
        return new FilterBuilder();
    }

    public List getValues() {
        return this.values;
    }
    
    public String getName() {
        return this.name;
    }
    
    public static final class FilterBuilder {

        private String name = "";
        private List values = new ArrayList();


        FilterBuilder() {}

        public Filter build() {
            // unmodifiableList is a view, so later changes to the builder's list, or to a list
            // passed to setValues, still show through the built Filter.
            return new Filter(this.name, Collections.unmodifiableList(this.values));
        }
        
        /**
         * Keeps the caller's list itself rather than copying it.
         */
        public FilterBuilder setValues(List values) {
            this.values = values;
            return this;
        }
        
        public FilterBuilder setName(String name) {
            this.name = name;
            return this;
        }

    }
}
