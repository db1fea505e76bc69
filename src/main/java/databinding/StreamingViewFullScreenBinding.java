/*
 * Binds the full-screen streaming layout, a FrameLayout root holding a VideoView and a progress
 * bar, to two final fields. The inflate overloads inflate the layout and pass the root to bind,
 * which does the casts and lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/streaming_view_full_screen.xml. */
public final class StreamingViewFullScreenBinding {

    private final FrameLayout rootView;

    public final VideoView videoView;
    public final ProgressBar progress;

    private StreamingViewFullScreenBinding(FrameLayout rootView, VideoView videoView,
            ProgressBar progress) {
        this.rootView = rootView;
        this.videoView = videoView;
        this.progress = progress;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Calls the three-argument overload with a null parent and false, so nothing is attached and
     * the root carries no LayoutParams.
     */
    public static StreamingViewFullScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static StreamingViewFullScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.streaming_view_full_screen, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Only these two ids are looked up; any other view in the layout stays reachable through
     * getRoot.
     */
    public static StreamingViewFullScreenBinding bind(View rootView) {
        return new StreamingViewFullScreenBinding((FrameLayout) rootView,
                (VideoView) rootView.findViewById(R.id.videoView),
                (ProgressBar) rootView.findViewById(R.id.progress));
    }
}
