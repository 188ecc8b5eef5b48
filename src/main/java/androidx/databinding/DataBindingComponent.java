package androidx.databinding;

/**
 * Generated per app by the data binding compiler; the app has no binding adapters.
 */
public interface DataBindingComponent {
}
