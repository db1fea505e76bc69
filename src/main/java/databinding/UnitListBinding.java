/*
 * Wraps the unit list screen's views: the toolbar, search, count text, units list and the text
 * shown when there are no units. inflate creates the layout unattached and hands its root to bind,
 * which finds each view by id once and stores it in a public final field. The caller then works
 * through those fields and getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.support.views.SearchView;

/** View binding for layout/unit_list.xml. */
public final class UnitListBinding {

    private final LinearLayout rootView;

    public final Toolbar toolbar;
    public final SearchView searchView;
    public final TextView countTextView;
    public final RecyclerView unitsRecyclerView;
    public final TextView noUnitsTextView;

    private UnitListBinding(LinearLayout rootView, Toolbar toolbar, SearchView searchView,
            TextView countTextView, RecyclerView unitsRecyclerView, TextView noUnitsTextView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.searchView = searchView;
        this.countTextView = countTextView;
        this.unitsRecyclerView = unitsRecyclerView;
        this.noUnitsTextView = noUnitsTextView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static UnitListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static UnitListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but never attaching here keeps the parent's layout params. The
        // addView below does the attaching, so it runs only when asked and then requires a parent.
        View root = inflater.inflate(R.layout.unit_list, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static UnitListBinding bind(View rootView) {
        // The root must be a LinearLayout or this cast throws. Each other field comes from
        // findViewById, so an id absent from unit_list gives null for that field.
        return new UnitListBinding((LinearLayout) rootView,
                (Toolbar) rootView.findViewById(R.id.toolbar),
                (SearchView) rootView.findViewById(R.id.searchView),
                (TextView) rootView.findViewById(R.id.countTextView),
                (RecyclerView) rootView.findViewById(R.id.unitsRecyclerView),
                (TextView) rootView.findViewById(R.id.noUnitsTextView));
    }
}
