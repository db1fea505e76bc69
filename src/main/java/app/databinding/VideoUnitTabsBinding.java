/*
 * Binds a tabbed screen: a toolbar, a Material TabLayout and a FrameLayout tabContainer under a
 * LinearLayout root. inflate builds the tree and bind resolves the three children once, so the
 * screen code can wire the tabs and place content in the container through fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import br.rastreasul.rastreasul.R;
import com.google.android.material.tabs.TabLayout;

/** View binding for layout/video_unit_tabs.xml. */
public final class VideoUnitTabsBinding {

    private final LinearLayout rootView;

    public final Toolbar toolbar;
    public final TabLayout tabLayout;
    /**
     * The TabLayout and this frame are separate views, so selecting a tab changes nothing here
     * unless code reacts to it.
     */
    public final FrameLayout tabContainer;

    private VideoUnitTabsBinding(LinearLayout rootView, Toolbar toolbar, TabLayout tabLayout,
            FrameLayout tabContainer) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.tabLayout = tabLayout;
        this.tabContainer = tabContainer;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static VideoUnitTabsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static VideoUnitTabsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied by hand after inflating, never by the inflater.
        View root = inflater.inflate(R.layout.video_unit_tabs, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static VideoUnitTabsBinding bind(View rootView) {
        return new VideoUnitTabsBinding((LinearLayout) rootView,
                (Toolbar) rootView.findViewById(R.id.toolbar),
                (TabLayout) rootView.findViewById(R.id.tabLayout),
                (FrameLayout) rootView.findViewById(R.id.tabContainer));
    }
}
