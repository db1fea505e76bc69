/*
 * Binds the geo-zones layout: a Toolbar, a RecyclerView and a TextView under a LinearLayout root.
 * inflate creates the tree, and bind resolves the three children.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/geo_zones_fragment.xml. */
public final class GeoZonesFragmentBinding {

    private final LinearLayout rootView;

    public final Toolbar toolbar;
    public final RecyclerView recyclerView;
    public final TextView noUnitsTextView;

    private GeoZonesFragmentBinding(LinearLayout rootView, Toolbar toolbar,
            RecyclerView recyclerView, TextView noUnitsTextView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.recyclerView = recyclerView;
        this.noUnitsTextView = noUnitsTextView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflate(inflater, null, false): the root gets no layout params from a parent and is
     * not attached.
     */
    public static GeoZonesFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static GeoZonesFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.geo_zones_fragment, parent, false);
        // Because the tree was inflated detached, the root is added here at most once, and only
        // when the flag asks for it.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * The three lookups and the root cast run once per call, so keeping the returned binding
     * avoids repeating them.
     */
    public static GeoZonesFragmentBinding bind(View rootView) {
        return new GeoZonesFragmentBinding((LinearLayout) rootView,
                (Toolbar) rootView.findViewById(R.id.toolbar),
                (RecyclerView) rootView.findViewById(R.id.recyclerView),
                (TextView) rootView.findViewById(R.id.noUnitsTextView));
    }
}
