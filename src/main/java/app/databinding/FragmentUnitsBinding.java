/*
 * Binds the units-list layout to typed fields under a FrameLayout root. Both inflate overloads end
 * in bind, so all the lookups and casts happen in one place.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/fragment_units.xml. */
public final class FragmentUnitsBinding {

    private final FrameLayout rootView;

    public final RecyclerView unitsRecyclerView;
    public final TextView noUnitsHint;
    /**
     * Kept as a plain View, so bind assigns it without a cast and accepts any view class under
     * this id.
     */
    public final View scrollDisabler;
    public final ProgressBar progressBar;

    private FragmentUnitsBinding(FrameLayout rootView, RecyclerView unitsRecyclerView,
            TextView noUnitsHint, View scrollDisabler, ProgressBar progressBar) {
        this.rootView = rootView;
        this.unitsRecyclerView = unitsRecyclerView;
        this.noUnitsHint = noUnitsHint;
        this.scrollDisabler = scrollDisabler;
        this.progressBar = progressBar;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with no parent, so the returned root has no layout params from a container and is
     * not attached anywhere.
     */
    public static FragmentUnitsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentUnitsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_units, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * The cast on rootView throws ClassCastException if the layout root is not a FrameLayout.
     */
    public static FragmentUnitsBinding bind(View rootView) {
        return new FragmentUnitsBinding((FrameLayout) rootView,
                (RecyclerView) rootView.findViewById(R.id.unitsRecyclerView),
                (TextView) rootView.findViewById(R.id.noUnitsHint),
                rootView.findViewById(R.id.scrollDisabler),
                (ProgressBar) rootView.findViewById(R.id.progressBar));
    }
}
