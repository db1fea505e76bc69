/*
 * Binds the video files layout: a tag label, two RecyclerViews (calendarVideoFiles and
 * filesRecycler) and a progress bar on a FrameLayout root. inflate builds the tree and bind
 * fetches the four children once by id for the screen code.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/video_files.xml. */
public final class VideoFilesBinding {

    private final FrameLayout rootView;

    public final TextView tagLabel;
    /**
     * Two separate lists share this layout; each needs its own adapter and layout manager, set by
     * the code using the binding, before it shows items.
     */
    public final RecyclerView calendarVideoFiles;
    public final RecyclerView filesRecycler;
    public final ProgressBar progressBar;

    private VideoFilesBinding(FrameLayout rootView, TextView tagLabel,
            RecyclerView calendarVideoFiles, RecyclerView filesRecycler, ProgressBar progressBar) {
        this.rootView = rootView;
        this.tagLabel = tagLabel;
        this.calendarVideoFiles = calendarVideoFiles;
        this.filesRecycler = filesRecycler;
        this.progressBar = progressBar;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static VideoFilesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static VideoFilesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches here; the next line adds the root to parent only when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.video_files, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static VideoFilesBinding bind(View rootView) {
        // Casting the root to FrameLayout matches the type getRoot returns.
        return new VideoFilesBinding((FrameLayout) rootView,
                (TextView) rootView.findViewById(R.id.tagLabel),
                (RecyclerView) rootView.findViewById(R.id.calendarVideoFiles),
                (RecyclerView) rootView.findViewById(R.id.filesRecycler),
                (ProgressBar) rootView.findViewById(R.id.progressBar));
    }
}
