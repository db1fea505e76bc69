/*
 * Wraps the video units screen: the search view, the results list, the no-units text and a
 * progress bar. inflate creates the layout without attaching it and passes its root to bind, which
 * looks each view up by id once and keeps it in a public final field for the caller.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.support.views.SearchView;

/** View binding for layout/video_units.xml. */
public final class VideoUnitsBinding {

    private final LinearLayout rootView;

    public final SearchView searchView;
    public final RecyclerView recyclerView;
    public final TextView noUnitsTextView;
    public final ProgressBar progressBar;

    private VideoUnitsBinding(LinearLayout rootView, SearchView searchView,
            RecyclerView recyclerView, TextView noUnitsTextView, ProgressBar progressBar) {
        this.rootView = rootView;
        this.searchView = searchView;
        this.recyclerView = recyclerView;
        this.noUnitsTextView = noUnitsTextView;
        this.progressBar = progressBar;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static VideoUnitsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static VideoUnitsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated against the parent only for its layout params. The separate addView
        // attaches it when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.video_units, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static VideoUnitsBinding bind(View rootView) {
        // The root must be a LinearLayout for this cast. Any id not found in video_units leaves
        // its field null instead of failing.
        return new VideoUnitsBinding((LinearLayout) rootView,
                (SearchView) rootView.findViewById(R.id.searchView),
                (RecyclerView) rootView.findViewById(R.id.recyclerView),
                (TextView) rootView.findViewById(R.id.noUnitsTextView),
                (ProgressBar) rootView.findViewById(R.id.progressBar));
    }
}
