/*
 * Binds the streams layout: the mapContainer FrameLayout and the streamsRecycler RecyclerView
 * under a LinearLayout root. inflate builds the tree and bind finds both children once by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/streams.xml. */
public final class StreamsBinding {

    private final LinearLayout rootView;

    /**
     * Bound as a FrameLayout, so other code can add child views into it as a container.
     */
    public final FrameLayout mapContainer;
    public final RecyclerView streamsRecycler;

    private StreamsBinding(LinearLayout rootView, FrameLayout mapContainer,
            RecyclerView streamsRecycler) {
        this.rootView = rootView;
        this.mapContainer = mapContainer;
        this.streamsRecycler = streamsRecycler;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static StreamsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static StreamsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches by itself; attaching follows only when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.streams, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static StreamsBinding bind(View rootView) {
        // Lookups run in field order, and each result is cast to its declared type.
        return new StreamsBinding((LinearLayout) rootView,
                (FrameLayout) rootView.findViewById(R.id.mapContainer),
                (RecyclerView) rootView.findViewById(R.id.streamsRecycler));
    }
}
