/*
 * Binds the video-files layout, whose LinearLayout root holds a toolbar, selection controls,
 * delete controls, a file list and a no-data text. inflate produces the tree, and bind looks up
 * the seven children by id. The private constructor then stores them in final fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/fragment_video_files.xml. */
public final class FragmentVideoFilesBinding {

    /**
     * The root is typed LinearLayout, and bind casts its argument to that type, so binding a view
     * of another class throws ClassCastException.
     */
    private final LinearLayout rootView;

    public final Toolbar toolbar;
    public final CheckBox selectAll;
    public final TextView selectionCount;
    public final ProgressBar deleteFilesProgressBar;
    public final ImageView deleteSelected;
    public final RecyclerView filesRecycler;
    public final TextView noDataTextView;

    private FragmentVideoFilesBinding(LinearLayout rootView, Toolbar toolbar, CheckBox selectAll,
            TextView selectionCount, ProgressBar deleteFilesProgressBar, ImageView deleteSelected,
            RecyclerView filesRecycler, TextView noDataTextView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.selectAll = selectAll;
        this.selectionCount = selectionCount;
        this.deleteFilesProgressBar = deleteFilesProgressBar;
        this.deleteSelected = deleteSelected;
        this.filesRecycler = filesRecycler;
        this.noDataTextView = noDataTextView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentVideoFilesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentVideoFilesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated detached even when attachToParent is true; attachment happens on
        // the next line through addView.
        View root = inflater.inflate(R.layout.fragment_video_files, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Arguments follow the constructor's parameter order. Swapping two of the same type, such as
     * the two TextViews, would still compile but bind the wrong views.
     */
    public static FragmentVideoFilesBinding bind(View rootView) {
        return new FragmentVideoFilesBinding((LinearLayout) rootView,
                (Toolbar) rootView.findViewById(R.id.toolbar),
                (CheckBox) rootView.findViewById(R.id.selectAll),
                (TextView) rootView.findViewById(R.id.selectionCount),
                (ProgressBar) rootView.findViewById(R.id.deleteFilesProgressBar),
                (ImageView) rootView.findViewById(R.id.deleteSelected),
                (RecyclerView) rootView.findViewById(R.id.filesRecycler),
                (TextView) rootView.findViewById(R.id.noDataTextView));
    }
}
