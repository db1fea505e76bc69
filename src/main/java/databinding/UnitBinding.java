/*
 * Binds the unit screen layout, a LinearLayout root with a Toolbar, a SlidingUpLayoutWithHeader,
 * map container views, start and end icons around a ComposeView, and a TabLayout with a ViewPager.
 * Either inflate overload inflates the layout and passes the root to bind, which does one lookup
 * per child and fills nine final fields. Later code reads the views through those fields instead
 * of searching again.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewpager.widget.ViewPager;
import br.rastreasul.rastreasul.R;
import com.google.android.material.tabs.TabLayout;
import com.jalberix.bravaro.presentation.support.views.SlidingUpLayoutWithHeader;

/** View binding for layout/unit.xml. */
public final class UnitBinding {

    private final LinearLayout rootView;

    public final Toolbar toolbar;
    public final SlidingUpLayoutWithHeader slidingLayout;
    /**
     * mapRouterContainer is a FrameLayout while mapContainer is a LinearLayout, and bind casts
     * each to its own type. If the layout swaps their kinds, bind throws ClassCastException.
     */
    public final FrameLayout mapRouterContainer;
    public final LinearLayout mapContainer;
    public final ImageView startIcon;
    /**
     * A Compose host view found like any other child; bind sets no content on it.
     */
    public final ComposeView composeView;
    public final ImageView endIcon;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;

    private UnitBinding(LinearLayout rootView, Toolbar toolbar, SlidingUpLayoutWithHeader slidingLayout,
            FrameLayout mapRouterContainer, LinearLayout mapContainer, ImageView startIcon,
            ComposeView composeView, ImageView endIcon, TabLayout tabLayout, ViewPager viewPager) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.slidingLayout = slidingLayout;
        this.mapRouterContainer = mapRouterContainer;
        this.mapContainer = mapContainer;
        this.startIcon = startIcon;
        this.composeView = composeView;
        this.endIcon = endIcon;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static UnitBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating with parent but false lets parent supply LayoutParams without the inflater
     * attaching the view; addView then attaches it at most once.
     */
    public static UnitBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.unit, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static UnitBinding bind(View rootView) {
        return new UnitBinding((LinearLayout) rootView,
                (Toolbar) rootView.findViewById(R.id.toolbar),
                (SlidingUpLayoutWithHeader) rootView.findViewById(R.id.slidingLayout),
                (FrameLayout) rootView.findViewById(R.id.mapRouterContainer),
                (LinearLayout) rootView.findViewById(R.id.mapContainer),
                (ImageView) rootView.findViewById(R.id.startIcon),
                (ComposeView) rootView.findViewById(R.id.composeView),
                (ImageView) rootView.findViewById(R.id.endIcon),
                (TabLayout) rootView.findViewById(R.id.tabLayout),
                (ViewPager) rootView.findViewById(R.id.viewPager));
    }
}
