/*
 * Wraps a video files row whose FrameLayout root holds one VideoFilesView. inflate builds the
 * layout and passes it to bind, which finds that view by id once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.support.views.videofiles.VideoFilesView;

/** View binding for layout/video_files_item.xml. */
public final class VideoFilesItemBinding {

    private final FrameLayout rootView;

    public final VideoFilesView videoFilesView;

    private VideoFilesItemBinding(FrameLayout rootView, VideoFilesView videoFilesView) {
        this.rootView = rootView;
        this.videoFilesView = videoFilesView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static VideoFilesItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static VideoFilesItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.video_files_item, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static VideoFilesItemBinding bind(View rootView) {
        // A root of another type throws ClassCastException here. An absent videoFilesView id
        // leaves the field null.
        return new VideoFilesItemBinding((FrameLayout) rootView,
                (VideoFilesView) rootView.findViewById(R.id.videoFilesView));
    }
}
