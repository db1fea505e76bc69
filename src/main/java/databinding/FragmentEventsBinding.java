/*
 * Wraps the events screen layout, a FrameLayout root holding one RecyclerView; inflate builds the
 * layout and bind looks the RecyclerView up by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/fragment_events.xml. */
public final class FragmentEventsBinding {

    private final FrameLayout rootView;

    public final RecyclerView recyclerView;

    private FragmentEventsBinding(FrameLayout rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentEventsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attachment is done by addView after inflation, not by the inflater. attachToParent true
     * therefore needs a non-null parent, or addView throws NullPointerException.
     */
    public static FragmentEventsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_events, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * recyclerView is null if the layout has no view with that id.
     */
    public static FragmentEventsBinding bind(View rootView) {
        return new FragmentEventsBinding((FrameLayout) rootView,
                (RecyclerView) rootView.findViewById(R.id.recyclerView));
    }
}
