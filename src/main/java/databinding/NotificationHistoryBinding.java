/*
 * Inflates or wraps the notification history layout and holds typed references to its FrameLayout
 * root and four child views. Both inflate overloads end in bind, which is the only caller of the
 * private constructor, so every instance is built from one root view and the lookups made under
 * it.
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

/** View binding for layout/notification_history.xml. */
public final class NotificationHistoryBinding {

    /**
     * The same view that was given to bind, returned as is by getRoot; callers place this view,
     * not a field, into a container or use it as content.
     */
    private final FrameLayout rootView;

    public final RecyclerView notificationsRecycler;
    public final TextView emptyTextView;
    public final ProgressBar progressBar;
    public final TextView filter;

    private NotificationHistoryBinding(FrameLayout rootView, RecyclerView notificationsRecycler,
            TextView emptyTextView, ProgressBar progressBar, TextView filter) {
        this.rootView = rootView;
        this.notificationsRecycler = notificationsRecycler;
        this.emptyTextView = emptyTextView;
        this.progressBar = progressBar;
        this.filter = filter;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static NotificationHistoryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static NotificationHistoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // False here stops the inflater from attaching the view itself, but parent still supplies
        // the root's LayoutParams. The addView below attaches it only when asked, so parent must
        // be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.notification_history, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static NotificationHistoryBinding bind(View rootView) {
        return new NotificationHistoryBinding((FrameLayout) rootView,
                (RecyclerView) rootView.findViewById(R.id.notificationsRecycler),
                (TextView) rootView.findViewById(R.id.emptyTextView),
                (ProgressBar) rootView.findViewById(R.id.progressBar),
                (TextView) rootView.findViewById(R.id.filter));
    }
}
