// Stands in for androidx.databinding.DataBindingComponent (databinding-runtime, not served): the binding adapters'
// owner handed to the bindings; the project's layouts use no binding adapters, so it declares nothing.
package androidx.databinding;

public interface DataBindingComponent {
}
