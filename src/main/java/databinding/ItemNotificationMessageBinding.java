/*
 * Binds a notification message row, a LinearLayout root with a CheckBox and three TextViews. The
 * views are found once by id, so callers can fill the row without repeated lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/item_notification_message.xml. */
public final class ItemNotificationMessageBinding {

    private final LinearLayout rootView;

    /**
     * Typed as CheckBox, so callers can read and set its checked state directly.
     */
    public final CheckBox checkBox;
    public final TextView nameTextView;
    public final TextView textTextView;
    public final TextView timeTextView;

    private ItemNotificationMessageBinding(LinearLayout rootView, CheckBox checkBox,
            TextView nameTextView, TextView textTextView, TextView timeTextView) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.nameTextView = nameTextView;
        this.textTextView = textTextView;
        this.timeTextView = timeTextView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root gets no parent layout params.
     */
    public static ItemNotificationMessageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attachment is done by addView after inflation, so attachToParent true requires a non-null
     * parent.
     */
    public static ItemNotificationMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_notification_message, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * rootView must be a LinearLayout; each missing id leaves its field null.
     */
    public static ItemNotificationMessageBinding bind(View rootView) {
        return new ItemNotificationMessageBinding((LinearLayout) rootView,
                (CheckBox) rootView.findViewById(R.id.checkBox),
                (TextView) rootView.findViewById(R.id.nameTextView),
                (TextView) rootView.findViewById(R.id.textTextView),
                (TextView) rootView.findViewById(R.id.timeTextView));
    }
}
