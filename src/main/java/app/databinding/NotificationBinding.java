/*
 * Binds the notification layout. Its LinearLayout root has a Toolbar, a LinearLayout, an
 * IconImageView and four TextViews for notification name, unit name, time and message. inflate
 * builds the tree, and bind resolves the seven children by id. The private constructor stores them
 * in final fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.support.views.IconImageView;

/** View binding for layout/notification.xml. */
public final class NotificationBinding {

    private final LinearLayout rootView;

    public final Toolbar toolbar;
    /**
     * Named titleView but typed LinearLayout, so bind casts it as a container rather than a text
     * view.
     */
    public final LinearLayout titleView;
    public final IconImageView iconView;
    public final TextView notificationNameTextView;
    public final TextView unitNameTextView;
    public final TextView timeTextView;
    public final TextView messageTextView;

    /**
     * The four TextView parameters share one type, so their order here and in bind decides which
     * view each field holds.
     */
    private NotificationBinding(LinearLayout rootView, Toolbar toolbar, LinearLayout titleView,
            IconImageView iconView, TextView notificationNameTextView, TextView unitNameTextView,
            TextView timeTextView, TextView messageTextView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.titleView = titleView;
        this.iconView = iconView;
        this.notificationNameTextView = notificationNameTextView;
        this.unitNameTextView = unitNameTextView;
        this.timeTextView = timeTextView;
        this.messageTextView = messageTextView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static NotificationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false; otherwise addView throws
     * NullPointerException.
     */
    public static NotificationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.notification, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * An id absent below rootView leaves its field null.
     */
    public static NotificationBinding bind(View rootView) {
        return new NotificationBinding((LinearLayout) rootView,
                (Toolbar) rootView.findViewById(R.id.toolbar),
                (LinearLayout) rootView.findViewById(R.id.titleView),
                (IconImageView) rootView.findViewById(R.id.iconView),
                (TextView) rootView.findViewById(R.id.notificationNameTextView),
                (TextView) rootView.findViewById(R.id.unitNameTextView),
                (TextView) rootView.findViewById(R.id.timeTextView),
                (TextView) rootView.findViewById(R.id.messageTextView));
    }
}
