/*
 * Gives typed access to the notifications screen layout: a FrameLayout root holding a toolbar, a
 * tab strip, selection controls, a map container and a floating action button. A caller either
 * inflates the layout through one of the inflate overloads or passes an already inflated root to
 * bind. Both routes build the binding once per call, and the eight public fields are final, so
 * they keep pointing at the views found at bind time.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import br.rastreasul.rastreasul.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

/** View binding for layout/notifications.xml. */
public final class NotificationsBinding {

    private final FrameLayout rootView;

    public final Toolbar toolbar;
    public final TabLayout tabLayout;
    public final CheckBox selectAll;
    public final TextView selectedCount;
    public final ImageView selectForDeletion;
    public final ImageView deleteSelected;
    public final FrameLayout mapContainer;
    public final FloatingActionButton createNotificationTemplate;

    private NotificationsBinding(FrameLayout rootView, Toolbar toolbar, TabLayout tabLayout,
            CheckBox selectAll, TextView selectedCount, ImageView selectForDeletion,
            ImageView deleteSelected, FrameLayout mapContainer,
            FloatingActionButton createNotificationTemplate) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.tabLayout = tabLayout;
        this.selectAll = selectAll;
        this.selectedCount = selectedCount;
        this.selectForDeletion = selectForDeletion;
        this.deleteSelected = deleteSelected;
        this.mapContainer = mapContainer;
        this.createNotificationTemplate = createNotificationTemplate;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's own layout attributes produce no LayoutParams, so the returned
     * root takes its params from whatever container later adds it.
     */
    public static NotificationsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static NotificationsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.notifications, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Each lookup searches rootView and its descendants by id. An id absent from the layout yields
     * null, and a cast of null succeeds, so the matching field becomes null instead of an
     * exception being thrown.
     */
    public static NotificationsBinding bind(View rootView) {
        return new NotificationsBinding((FrameLayout) rootView,
                (Toolbar) rootView.findViewById(R.id.toolbar),
                (TabLayout) rootView.findViewById(R.id.tabLayout),
                (CheckBox) rootView.findViewById(R.id.selectAll),
                (TextView) rootView.findViewById(R.id.selectedCount),
                (ImageView) rootView.findViewById(R.id.selectForDeletion),
                (ImageView) rootView.findViewById(R.id.deleteSelected),
                (FrameLayout) rootView.findViewById(R.id.mapContainer),
                (FloatingActionButton) rootView.findViewById(R.id.createNotificationTemplate));
    }
}
