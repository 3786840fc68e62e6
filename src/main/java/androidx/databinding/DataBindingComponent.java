package androidx.databinding;

/**
 * Data binding's component, which the mappers take: the binding adapters a binding may use. This
 * app declares none.
 */
public interface DataBindingComponent {
}
