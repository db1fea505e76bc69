/*
 * Binds the root layout, whose one field is the contentRoot child, wrapped by ContentBinding so
 * its nested views come as a single object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import br.rastreasul.rastreasul.R;

/** View binding for layout/root.xml. */
public final class RootBinding {

    private final FrameLayout rootView;

    public final ContentBinding contentRoot;

    private RootBinding(FrameLayout rootView, ContentBinding contentRoot) {
        this.rootView = rootView;
        this.contentRoot = contentRoot;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static RootBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.root, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static RootBinding bind(View rootView) {
        // The child with id contentRoot is looked up first and handed to ContentBinding.bind,
        // which receives the existing view from this tree.
        return new RootBinding((FrameLayout) rootView,
                ContentBinding.bind(rootView.findViewById(R.id.contentRoot)));
    }
}
