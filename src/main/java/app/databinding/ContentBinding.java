/*
 * Binds layout/content.xml, whose root view is itself the BottomNavigationLayout, so the root and
 * navigationViews are the same object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import app.presentation.root.BottomNavigationLayout;
import br.rastreasul.rastreasul.R;

/** View binding for layout/content.xml. */
public final class ContentBinding {

    private final BottomNavigationLayout rootView;

    public final BottomNavigationLayout navigationViews;

    private ContentBinding(BottomNavigationLayout rootView, BottomNavigationLayout navigationViews) {
        this.rootView = rootView;
        this.navigationViews = navigationViews;
    }

    public BottomNavigationLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without attaching and then adds the view itself, so a true attachToParent needs a
     * non-null parent.
     */
    public static ContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.content, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ContentBinding bind(View rootView) {
        // The cast throws ClassCastException if the layout's root is any other view type.
        BottomNavigationLayout navigationViews = (BottomNavigationLayout) rootView;
        return new ContentBinding(navigationViews, navigationViews);
    }
}
