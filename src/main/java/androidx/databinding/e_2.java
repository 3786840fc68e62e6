package androidx.databinding;

/**
 * Data binding's component, in the form this code's mappers take it: the binding adapters a
 * binding may use. This app declares none.
 */
public interface e_2 {
}
