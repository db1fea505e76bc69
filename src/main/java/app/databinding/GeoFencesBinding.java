/*
 * Binds the geofences layout, a FrameLayout root with thirteen bound children. They include a map
 * container, area and perimeter texts, a SlidingUpLayout, a SearchView, a TabLayout, a
 * RestorableViewPager, a ProgressBar and a create ImageButton. inflate builds the view tree and
 * passes the root to bind, which resolves every child by id once and hands them to the private
 * constructor. Callers then read fields instead of searching the tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;
import com.google.android.material.tabs.TabLayout;
import com.jalberix.bravaro.presentation.support.views.RestorableViewPager;
import com.jalberix.bravaro.presentation.support.views.SearchView;
import com.jalberix.bravaro.presentation.support.views.SlidingUpLayout;

/** View binding for layout/geo_fences.xml. */
public final class GeoFencesBinding {

    /**
     * The fields are flat: each child is found by id anywhere below this root, however deeply it
     * sits in the layout.
     */
    private final FrameLayout rootView;

    public final FrameLayout mapContainer;
    public final LinearLayout areaContainer;
    public final TextView areaText;
    public final TextView perimeterText;
    public final TextView noGeofencesFoundTextView;
    /**
     * SlidingUpLayout, SearchView and RestorableViewPager are the imported view classes. bind
     * casts straight to them, so the layout must declare these classes under these ids.
     */
    public final SlidingUpLayout slidingUpLayout;
    public final LinearLayout contentView;
    public final SearchView searchView;
    public final TabLayout tabLayout;
    public final FrameLayout slidingContent;
    public final RestorableViewPager viewPager;
    public final ProgressBar progressBar;
    public final ImageButton createGeofenceButton;

    /**
     * Several parameters share a type: three FrameLayouts counting the root, three TextViews and
     * two LinearLayouts. bind must pass them in exactly this order, because a swap among
     * same-typed ones would still compile.
     */
    private GeoFencesBinding(FrameLayout rootView, FrameLayout mapContainer,
            LinearLayout areaContainer, TextView areaText, TextView perimeterText,
            TextView noGeofencesFoundTextView, SlidingUpLayout slidingUpLayout,
            LinearLayout contentView, SearchView searchView, TabLayout tabLayout,
            FrameLayout slidingContent, RestorableViewPager viewPager, ProgressBar progressBar,
            ImageButton createGeofenceButton) {
        this.rootView = rootView;
        this.mapContainer = mapContainer;
        this.areaContainer = areaContainer;
        this.areaText = areaText;
        this.perimeterText = perimeterText;
        this.noGeofencesFoundTextView = noGeofencesFoundTextView;
        this.slidingUpLayout = slidingUpLayout;
        this.contentView = contentView;
        this.searchView = searchView;
        this.tabLayout = tabLayout;
        this.slidingContent = slidingContent;
        this.viewPager = viewPager;
        this.progressBar = progressBar;
        this.createGeofenceButton = createGeofenceButton;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static GeoFencesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Calling this with attachToParent true and a null parent throws NullPointerException at
     * addView.
     */
    public static GeoFencesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.geo_fences, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Any id missing from the tree leaves its field null, and a view of the wrong class under an
     * id throws ClassCastException here.
     */
    public static GeoFencesBinding bind(View rootView) {
        return new GeoFencesBinding((FrameLayout) rootView,
                (FrameLayout) rootView.findViewById(R.id.mapContainer),
                (LinearLayout) rootView.findViewById(R.id.areaContainer),
                (TextView) rootView.findViewById(R.id.areaText),
                (TextView) rootView.findViewById(R.id.perimeterText),
                (TextView) rootView.findViewById(R.id.noGeofencesFoundTextView),
                (SlidingUpLayout) rootView.findViewById(R.id.slidingUpLayout),
                (LinearLayout) rootView.findViewById(R.id.contentView),
                (SearchView) rootView.findViewById(R.id.searchView),
                (TabLayout) rootView.findViewById(R.id.tabLayout),
                (FrameLayout) rootView.findViewById(R.id.slidingContent),
                (RestorableViewPager) rootView.findViewById(R.id.viewPager),
                (ProgressBar) rootView.findViewById(R.id.progressBar),
                (ImageButton) rootView.findViewById(R.id.createGeofenceButton));
    }
}
