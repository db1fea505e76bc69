/*
 * Binds the units-map layout, exposing a map container, a SearchView and a RecyclerView under a
 * FrameLayout root. inflate creates the tree, and bind resolves the three children by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.support.views.SearchView;

/** View binding for layout/fragment_units_map.xml. */
public final class FragmentUnitsMapBinding {

    private final FrameLayout rootView;

    public final FrameLayout mapContainer;
    /**
     * The type is the SearchView imported above, not the platform widget of that name, so the cast
     * in bind targets the imported class.
     */
    public final SearchView searchView;
    public final RecyclerView recyclerView;

    private FragmentUnitsMapBinding(FrameLayout rootView, FrameLayout mapContainer,
            SearchView searchView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.mapContainer = mapContainer;
        this.searchView = searchView;
        this.recyclerView = recyclerView;
    }

    /**
     * Returns the root stored by bind, and repeated calls return the same instance.
     */
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentUnitsMapBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentUnitsMapBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_units_map, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Only the root is the argument itself; the other views are found by id below it.
     */
    public static FragmentUnitsMapBinding bind(View rootView) {
        return new FragmentUnitsMapBinding((FrameLayout) rootView,
                (FrameLayout) rootView.findViewById(R.id.mapContainer),
                (SearchView) rootView.findViewById(R.id.searchView),
                (RecyclerView) rootView.findViewById(R.id.recyclerView));
    }
}
