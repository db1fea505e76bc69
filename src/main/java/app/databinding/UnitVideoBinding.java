/*
 * Binds the unit video screen: an app bar with toolbar, a footer, the VideoView with its progress
 * bar, icons for play, pause, close, save, cut and map, a map panel with border, close button and
 * clicker view, and a PlaybackTimelineView. inflate builds the tree from the unit_video layout and
 * bind resolves every child once. The player code then shows, hides and fills these views through
 * fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;
import androidx.appcompat.widget.Toolbar;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.video.unitvideo.playback.PlaybackTimelineView;

/** View binding for layout/unit_video.xml. */
public final class UnitVideoBinding {

    /**
     * Root of the tree as a FrameLayout; exposed only through getRoot.
     */
    private final FrameLayout rootView;

    public final LinearLayout appBar;
    public final Toolbar toolbar;
    public final LinearLayout footer;
    public final VideoView videoView;
    public final ProgressBar progress;
    public final ImageView playIcon;
    public final ImageView pauseIcon;
    public final ImageView closeIcon;
    public final ImageView saveIcon;
    public final ImageView cutIcon;
    public final ImageView mapIcon;
    public final ImageView mapCloseButton;
    public final FrameLayout mapBorder;
    public final FrameLayout mapContainer;
    /**
     * Typed only as View: bind stores whatever view has this id without a cast, so any view class
     * works there.
     */
    public final View mapContainerClicker;
    /**
     * A custom view from the app's playback package, bound with its own type so its methods are
     * reachable without a cast.
     */
    public final PlaybackTimelineView timelineView;

    /**
     * Argument order must match bind's lookups; many ImageView and FrameLayout parameters sit side
     * by side, where a swap still compiles.
     */
    private UnitVideoBinding(FrameLayout rootView, LinearLayout appBar, Toolbar toolbar,
            LinearLayout footer,
            VideoView videoView, ProgressBar progress, ImageView playIcon, ImageView pauseIcon,
            ImageView closeIcon, ImageView saveIcon, ImageView cutIcon, ImageView mapIcon,
            ImageView mapCloseButton, FrameLayout mapBorder, FrameLayout mapContainer,
            View mapContainerClicker, PlaybackTimelineView timelineView) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.toolbar = toolbar;
        this.footer = footer;
        this.videoView = videoView;
        this.progress = progress;
        this.playIcon = playIcon;
        this.pauseIcon = pauseIcon;
        this.closeIcon = closeIcon;
        this.saveIcon = saveIcon;
        this.cutIcon = cutIcon;
        this.mapIcon = mapIcon;
        this.mapCloseButton = mapCloseButton;
        this.mapBorder = mapBorder;
        this.mapContainer = mapContainer;
        this.mapContainerClicker = mapContainerClicker;
        this.timelineView = timelineView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching, so the caller places the root itself.
     */
    public static UnitVideoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static UnitVideoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching; parent only supplies layout params
        // here.
        View root = inflater.inflate(R.layout.unit_video, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static UnitVideoBinding bind(View rootView) {
        // Each child lookup searches under the root; the cast requires the layout's top element to
        // be a FrameLayout.
        return new UnitVideoBinding((FrameLayout) rootView,
                (LinearLayout) rootView.findViewById(R.id.appBar),
                (Toolbar) rootView.findViewById(R.id.toolbar),
                (LinearLayout) rootView.findViewById(R.id.footer),
                (VideoView) rootView.findViewById(R.id.videoView),
                (ProgressBar) rootView.findViewById(R.id.progress),
                (ImageView) rootView.findViewById(R.id.playIcon),
                (ImageView) rootView.findViewById(R.id.pauseIcon),
                (ImageView) rootView.findViewById(R.id.closeIcon),
                (ImageView) rootView.findViewById(R.id.saveIcon),
                (ImageView) rootView.findViewById(R.id.cutIcon),
                (ImageView) rootView.findViewById(R.id.mapIcon),
                (ImageView) rootView.findViewById(R.id.mapCloseButton),
                (FrameLayout) rootView.findViewById(R.id.mapBorder),
                (FrameLayout) rootView.findViewById(R.id.mapContainer),
                rootView.findViewById(R.id.mapContainerClicker),
                (PlaybackTimelineView) rootView.findViewById(R.id.timelineView));
    }
}
