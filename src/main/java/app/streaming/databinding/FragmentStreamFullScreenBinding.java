/*
 * Gives typed access to the views of the full-screen stream layout. Both inflate calls build the
 * view tree and hand its root to bind, which looks up each child by id and passes all of them to
 * the private constructor, so bind is the one place that creates instances. Callers then read the
 * public final fields, and getRoot for the top view.
 */
package app.streaming.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.support.views.streaming.StreamingViewFullScreen;

/** View binding for layout/fragment_stream_full_screen.xml. */
public final class FragmentStreamFullScreenBinding {

    /**
     * Private and reached through getRoot. bind casts the given root to FrameLayout, so the
     * layout's top element has to be one.
     */
    private final FrameLayout rootView;

    public final StreamingViewFullScreen fullScreenStreamView;
    public final FrameLayout mapBorder;
    public final FrameLayout mapContainer;
    public final View mapContainerClicker;
    public final ImageView mapCloseButton;
    public final LinearLayout appBar;
    public final Toolbar toolbar;
    public final ImageView mapButton;
    public final LinearLayout footer;
    public final ImageView playIcon;
    public final ImageView pauseIcon;

    /**
     * Private, so instances come only from bind, which resolves every argument from one root view.
     */
    private FragmentStreamFullScreenBinding(FrameLayout rootView,
            StreamingViewFullScreen fullScreenStreamView, FrameLayout mapBorder,
            FrameLayout mapContainer, View mapContainerClicker, ImageView mapCloseButton,
            LinearLayout appBar, Toolbar toolbar, ImageView mapButton, LinearLayout footer,
            ImageView playIcon, ImageView pauseIcon) {
        this.rootView = rootView;
        this.fullScreenStreamView = fullScreenStreamView;
        this.mapBorder = mapBorder;
        this.mapContainer = mapContainer;
        this.mapContainerClicker = mapContainerClicker;
        this.mapCloseButton = mapCloseButton;
        this.appBar = appBar;
        this.toolbar = toolbar;
        this.mapButton = mapButton;
        this.footer = footer;
        this.playIcon = playIcon;
        this.pauseIcon = pauseIcon;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentStreamFullScreenBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's layout attributes are not turned into layout params and
        // nothing is attached.
        return inflate(inflater, null, false);
    }

    public static FragmentStreamFullScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Always inflated with attach false, even when attaching. The parent still supplies layout
        // params, and the returned view stays the layout root rather than the parent, which bind
        // needs.
        View root = inflater.inflate(R.layout.fragment_stream_full_screen, parent, false);
        // A null parent with attachToParent true throws NullPointerException here.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FragmentStreamFullScreenBinding bind(View rootView) {
        // mapContainerClicker goes in uncast because its field is a plain View. A lookup that
        // finds a view of another class fails here with ClassCastException.
        return new FragmentStreamFullScreenBinding((FrameLayout) rootView,
                (StreamingViewFullScreen) rootView.findViewById(R.id.fullScreenStreamView),
                (FrameLayout) rootView.findViewById(R.id.mapBorder),
                (FrameLayout) rootView.findViewById(R.id.mapContainer),
                rootView.findViewById(R.id.mapContainerClicker),
                (ImageView) rootView.findViewById(R.id.mapCloseButton),
                (LinearLayout) rootView.findViewById(R.id.appBar),
                (Toolbar) rootView.findViewById(R.id.toolbar),
                (ImageView) rootView.findViewById(R.id.mapButton),
                (LinearLayout) rootView.findViewById(R.id.footer),
                (ImageView) rootView.findViewById(R.id.playIcon),
                (ImageView) rootView.findViewById(R.id.pauseIcon));
    }
}
