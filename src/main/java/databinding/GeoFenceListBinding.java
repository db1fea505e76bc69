/*
 * Wraps the geofence list layout, a FrameLayout root with a single RecyclerView that is found once
 * by id and held in a final field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/geo_fence_list.xml. */
public final class GeoFenceListBinding {

    private final FrameLayout rootView;

    public final RecyclerView recyclerView;

    private GeoFenceListBinding(FrameLayout rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static GeoFenceListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater never attaches the view. With attachToParent true this method calls addView
     * itself, which requires parent to be non-null.
     */
    public static GeoFenceListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.geo_fence_list, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * A root that is not a FrameLayout throws ClassCastException; a missing recyclerView id leaves
     * the field null.
     */
    public static GeoFenceListBinding bind(View rootView) {
        return new GeoFenceListBinding((FrameLayout) rootView,
                (RecyclerView) rootView.findViewById(R.id.recyclerView));
    }
}
