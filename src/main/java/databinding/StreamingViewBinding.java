/*
 * Provides typed access to the streaming view layout: a FrameLayout root with a VideoView, stream
 * name and title text, a play button overlay frame with its image, and a progress bar. Instances
 * come only from bind, reached directly or through inflate. Every field is final and fixed when
 * the object is constructed.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/streaming_view.xml. */
public final class StreamingViewBinding {

    private final FrameLayout rootView;

    public final VideoView videoView;
    public final TextView streamName;
    public final TextView title;
    public final FrameLayout playButtonOverlay;
    public final ImageView playButton;
    public final ProgressBar progressBar;

    /**
     * Private, so a binding cannot be built from views that were not all found by bind under one
     * root.
     */
    private StreamingViewBinding(FrameLayout rootView, VideoView videoView, TextView streamName,
            TextView title, FrameLayout playButtonOverlay, ImageView playButton,
            ProgressBar progressBar) {
        this.rootView = rootView;
        this.videoView = videoView;
        this.streamName = streamName;
        this.title = title;
        this.playButtonOverlay = playButtonOverlay;
        this.playButton = playButton;
        this.progressBar = progressBar;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static StreamingViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static StreamingViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.streaming_view, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Throws ClassCastException when rootView is not a FrameLayout, or when a found child's class
     * does not match its field, for example a view under the videoView id that is not a VideoView.
     */
    public static StreamingViewBinding bind(View rootView) {
        return new StreamingViewBinding((FrameLayout) rootView,
                (VideoView) rootView.findViewById(R.id.videoView),
                (TextView) rootView.findViewById(R.id.streamName),
                (TextView) rootView.findViewById(R.id.title),
                (FrameLayout) rootView.findViewById(R.id.playButtonOverlay),
                (ImageView) rootView.findViewById(R.id.playButton),
                (ProgressBar) rootView.findViewById(R.id.progressBar));
    }
}
