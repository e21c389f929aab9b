// Stands in for androidx.viewbinding:viewbinding (the view binding runtime of the Android Gradle plugin), which the
// registry does not serve: the interface every generated binding class implements.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
