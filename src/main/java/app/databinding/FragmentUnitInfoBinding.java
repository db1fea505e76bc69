/*
 * Gives typed access to the views of one unit-info layout. inflate builds the view tree and passes
 * its root to bind, which looks up each child by id once and hands them all to the private
 * constructor. The fields are final, so a binding always points at the tree it was built from.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/fragment_unit_info.xml. */
public final class FragmentUnitInfoBinding {

    private final FrameLayout rootView;

    public final NestedScrollView content;
    public final RecyclerView recycler;
    public final TextView sectionSettings;
    public final View scrollDisabler;
    public final ProgressBar progressBar;

    private FragmentUnitInfoBinding(FrameLayout rootView, NestedScrollView content,
            RecyclerView recycler, TextView sectionSettings, View scrollDisabler,
            ProgressBar progressBar) {
        this.rootView = rootView;
        this.content = content;
        this.recycler = recycler;
        this.sectionSettings = sectionSettings;
        this.scrollDisabler = scrollDisabler;
        this.progressBar = progressBar;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentUnitInfoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentUnitInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false and calling addView afterwards means a non-null
        // parent still supplies the root's layout params, while this method decides attachment
        // itself.
        View root = inflater.inflate(R.layout.fragment_unit_info, parent, false);
        // With attachToParent true, parent must be non-null or addView throws
        // NullPointerException.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * A lookup finds nothing when its id is absent below rootView, and that field is then null.
     */
    public static FragmentUnitInfoBinding bind(View rootView) {
        return new FragmentUnitInfoBinding((FrameLayout) rootView,
                (NestedScrollView) rootView.findViewById(R.id.content),
                (RecyclerView) rootView.findViewById(R.id.recycler),
                (TextView) rootView.findViewById(R.id.sectionSettings),
                rootView.findViewById(R.id.scrollDisabler),
                (ProgressBar) rootView.findViewById(R.id.progressBar));
    }
}
