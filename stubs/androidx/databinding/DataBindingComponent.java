// Stand-in for androidx.databinding:databinding-runtime's DataBindingComponent: the (empty) holder of
// instance binding adapters that bindings carry; this app names none.
package androidx.databinding;

public interface DataBindingComponent {
}
