/*
 * Binds the groups layout: a FrameLayout root with a RecyclerView, a hint TextView, two plain
 * views and a ProgressBar. All of them are found once by id in bind, the method both inflate
 * overloads end in.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/groups.xml. */
public final class GroupsBinding {

    private final FrameLayout rootView;

    public final RecyclerView recyclerView;
    public final TextView noGroupsHint;
    /**
     * controller and scrollDisabler are stored as plain View with no cast, so any view type under
     * those ids is accepted.
     */
    public final View controller;
    public final View scrollDisabler;
    public final ProgressBar progressBar;

    private GroupsBinding(FrameLayout rootView, RecyclerView recyclerView, TextView noGroupsHint,
            View controller, View scrollDisabler, ProgressBar progressBar) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.noGroupsHint = noGroupsHint;
        this.controller = controller;
        this.scrollDisabler = scrollDisabler;
        this.progressBar = progressBar;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static GroupsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true needs a non-null parent, because the root is added with addView after
     * the inflater returns it unattached.
     */
    public static GroupsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.groups, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * A root that is not a FrameLayout fails the cast with ClassCastException.
     */
    public static GroupsBinding bind(View rootView) {
        return new GroupsBinding((FrameLayout) rootView,
                (RecyclerView) rootView.findViewById(R.id.recyclerView),
                (TextView) rootView.findViewById(R.id.noGroupsHint),
                rootView.findViewById(R.id.controller),
                rootView.findViewById(R.id.scrollDisabler),
                (ProgressBar) rootView.findViewById(R.id.progressBar));
    }
}
