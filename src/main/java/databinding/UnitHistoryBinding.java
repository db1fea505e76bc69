/*
 * Provides typed access to the unit history layout, a LinearLayout root with a calendar
 * RecyclerView, a top divider, three progress bars and a PushToUpdateRecyclerView for events. bind
 * is the only route to the private constructor, reached directly or through either inflate
 * overload, and all six child fields are final.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.support.views.PushToUpdateRecyclerView;

/** View binding for layout/unit_history.xml. */
public final class UnitHistoryBinding {

    private final LinearLayout rootView;

    public final RecyclerView calendarList;
    public final View topDivider;
    /**
     * The three progress bars come from three different ids, progressbarTop, progressBar and
     * progressbarBottom. Each field must be looked up with its own id.
     */
    public final ProgressBar progressbarTop;
    /**
     * calendarList is cast to RecyclerView, but this field is cast to the custom
     * PushToUpdateRecyclerView, so the view under eventsRecyclerView must be that class or bind
     * throws ClassCastException.
     */
    public final PushToUpdateRecyclerView eventsRecyclerView;
    public final ProgressBar progressBar;
    public final ProgressBar progressbarBottom;

    private UnitHistoryBinding(LinearLayout rootView, RecyclerView calendarList, View topDivider,
            ProgressBar progressbarTop, PushToUpdateRecyclerView eventsRecyclerView,
            ProgressBar progressBar, ProgressBar progressbarBottom) {
        this.rootView = rootView;
        this.calendarList = calendarList;
        this.topDivider = topDivider;
        this.progressbarTop = progressbarTop;
        this.eventsRecyclerView = eventsRecyclerView;
        this.progressBar = progressBar;
        this.progressbarBottom = progressbarBottom;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static UnitHistoryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static UnitHistoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.unit_history, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static UnitHistoryBinding bind(View rootView) {
        return new UnitHistoryBinding((LinearLayout) rootView,
                (RecyclerView) rootView.findViewById(R.id.calendarList),
                rootView.findViewById(R.id.topDivider),
                (ProgressBar) rootView.findViewById(R.id.progressbarTop),
                (PushToUpdateRecyclerView) rootView.findViewById(R.id.eventsRecyclerView),
                (ProgressBar) rootView.findViewById(R.id.progressBar),
                (ProgressBar) rootView.findViewById(R.id.progressbarBottom));
    }
}
