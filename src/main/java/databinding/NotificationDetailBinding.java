/*
 * Binds the notification detail screen. Its root is a CoordinatorLayout, unlike the FrameLayout or
 * LinearLayout roots of the other bindings, and it holds eleven child views, among them a Toolbar,
 * a FrameLayout named mapContainer, a LinearLayout named bottomSheet and several TextViews.
 * inflate builds the tree from the layout and hands the root to bind, which finds each child once
 * by id and stores it in a final field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.support.views.IconImageView;

/** View binding for layout/notification_detail.xml. */
public final class NotificationDetailBinding {

    /**
     * Typed as CoordinatorLayout, so getRoot returns that class and bind requires the layout root
     * to be one.
     */
    private final CoordinatorLayout rootView;

    public final Toolbar toolbar;
    public final FrameLayout mapContainer;
    /**
     * scrim and handle are kept as plain View; bind does not cast their lookups.
     */
    public final View scrim;
    public final LinearLayout bottomSheet;
    public final View handle;
    public final IconImageView iconView;
    public final TextView nameView;
    public final TextView unitNameView;
    public final TextView timeView;
    public final TextView messageTextView;
    public final ProgressBar progressBar;

    private NotificationDetailBinding(CoordinatorLayout rootView, Toolbar toolbar,
            FrameLayout mapContainer, View scrim, LinearLayout bottomSheet, View handle,
            IconImageView iconView, TextView nameView, TextView unitNameView, TextView timeView,
            TextView messageTextView, ProgressBar progressBar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.mapContainer = mapContainer;
        this.scrim = scrim;
        this.bottomSheet = bottomSheet;
        this.handle = handle;
        this.iconView = iconView;
        this.nameView = nameView;
        this.unitNameView = unitNameView;
        this.timeView = timeView;
        this.messageTextView = messageTextView;
        this.progressBar = progressBar;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static NotificationDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attachment is done by addView after the inflater returns the unattached root, so
     * attachToParent true requires a non-null parent.
     */
    public static NotificationDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.notification_detail, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Casts throw ClassCastException when the view under an id is of another type; the Toolbar
     * cast expects the androidx class imported above. Ids that are not found leave their fields
     * null.
     */
    public static NotificationDetailBinding bind(View rootView) {
        return new NotificationDetailBinding((CoordinatorLayout) rootView,
                (Toolbar) rootView.findViewById(R.id.toolbar),
                (FrameLayout) rootView.findViewById(R.id.mapContainer),
                rootView.findViewById(R.id.scrim),
                (LinearLayout) rootView.findViewById(R.id.bottomSheet),
                rootView.findViewById(R.id.handle),
                (IconImageView) rootView.findViewById(R.id.iconView),
                (TextView) rootView.findViewById(R.id.nameView),
                (TextView) rootView.findViewById(R.id.unitNameView),
                (TextView) rootView.findViewById(R.id.timeView),
                (TextView) rootView.findViewById(R.id.messageTextView),
                (ProgressBar) rootView.findViewById(R.id.progressBar));
    }
}
