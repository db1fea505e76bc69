package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for androidx.databinding:viewbinding (served only by Google's Maven repository, which
 * can't be reached here): the one interface that the Balloon tooltip library's own layout bindings
 * implement.
 */
public interface ViewBinding {
    View getRoot();
}
