/*
 * Binds the units dashboard layout: a FrameLayout root with a button, two RecyclerViews, a
 * TextView and a ProgressBar. Whether the root is built by inflate or adopted by bind, the views
 * are found once by id and kept in final fields, so callers can show, hide or fill them without
 * further lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/fragment_units_dashboard.xml. */
public final class FragmentUnitsDashboardBinding {

    private final FrameLayout rootView;

    public final Button unitGroupsButton;
    public final RecyclerView stateList;
    public final RecyclerView geofenceList;
    public final TextView emptyView;
    public final ProgressBar progressView;

    private FragmentUnitsDashboardBinding(FrameLayout rootView, Button unitGroupsButton,
            RecyclerView stateList, RecyclerView geofenceList, TextView emptyView,
            ProgressBar progressView) {
        this.rootView = rootView;
        this.unitGroupsButton = unitGroupsButton;
        this.stateList = stateList;
        this.geofenceList = geofenceList;
        this.emptyView = emptyView;
        this.progressView = progressView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument form with no parent and no attachment, so the root gets no parent
     * layout params.
     */
    public static FragmentUnitsDashboardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentUnitsDashboardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_units_dashboard, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * The two RecyclerViews are looked up under distinct ids, stateList and geofenceList. Swapping
     * the ids would give each field the other list's view without any error.
     */
    public static FragmentUnitsDashboardBinding bind(View rootView) {
        return new FragmentUnitsDashboardBinding((FrameLayout) rootView,
                (Button) rootView.findViewById(R.id.unitGroupsButton),
                (RecyclerView) rootView.findViewById(R.id.stateList),
                (RecyclerView) rootView.findViewById(R.id.geofenceList),
                (TextView) rootView.findViewById(R.id.emptyView),
                (ProgressBar) rootView.findViewById(R.id.progressView));
    }
}
