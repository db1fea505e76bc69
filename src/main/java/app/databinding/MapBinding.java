/*
 * Binds the map layout under a FrameLayout root, resolving fifteen children. These are containers,
 * control rows, six ImageButtons, a compass ImageView, an AddressTextView, a FloatingActionButton
 * and a ScaleLineView. inflate creates the tree and passes the root to bind, which looks each
 * child up by id and hands them to the private constructor in parameter order. The binding only
 * holds references and adds no behaviour.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import br.rastreasul.rastreasul.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalberix.bravaro.presentation.support.views.AddressTextView;
import com.jalberix.bravaro.presentation.support.views.CatchTouchFrameLayout;
import com.jalberix.bravaro.presentation.support.views.ScaleLineView;

/** View binding for layout/map.xml. */
public final class MapBinding {

    private final FrameLayout rootView;

    /**
     * CatchTouchFrameLayout, AddressTextView and ScaleLineView are imported view classes. bind
     * casts to them directly, so each id must map to that class in the layout.
     */
    public final CatchTouchFrameLayout catchTouchLayout;
    public final FrameLayout mapContainer;
    public final FrameLayout controlsContainer;
    public final LinearLayout topControls;
    public final ImageButton layersButton;
    public final ImageView compass;
    public final AddressTextView address;
    public final LinearLayout zoomControl;
    public final ImageButton refreshButton;
    public final ImageButton routeButton;
    public final ImageButton tripsButton;
    public final ImageButton zoomPlus;
    public final ImageButton zoomMinus;
    /**
     * Named targetImageView but typed and cast as FloatingActionButton.
     */
    public final FloatingActionButton targetImageView;
    public final ScaleLineView scaleLine;

    /**
     * Many parameters share a type: six ImageButtons, three FrameLayouts counting the root and two
     * LinearLayouts. Same-typed arguments can be swapped without a compile error, so the argument
     * order in bind must match this list exactly.
     */
    private MapBinding(FrameLayout rootView, CatchTouchFrameLayout catchTouchLayout,
            FrameLayout mapContainer, FrameLayout controlsContainer, LinearLayout topControls,
            ImageButton layersButton, ImageView compass, AddressTextView address,
            LinearLayout zoomControl, ImageButton refreshButton, ImageButton routeButton,
            ImageButton tripsButton, ImageButton zoomPlus, ImageButton zoomMinus,
            FloatingActionButton targetImageView, ScaleLineView scaleLine) {
        this.rootView = rootView;
        this.catchTouchLayout = catchTouchLayout;
        this.mapContainer = mapContainer;
        this.controlsContainer = controlsContainer;
        this.topControls = topControls;
        this.layersButton = layersButton;
        this.compass = compass;
        this.address = address;
        this.zoomControl = zoomControl;
        this.refreshButton = refreshButton;
        this.routeButton = routeButton;
        this.tripsButton = tripsButton;
        this.zoomPlus = zoomPlus;
        this.zoomMinus = zoomMinus;
        this.targetImageView = targetImageView;
        this.scaleLine = scaleLine;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static MapBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MapBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false keeps the parent's layout params for the root, while
        // attachment waits for the flag check.
        View root = inflater.inflate(R.layout.map, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Each findViewById walks the tree below rootView, so calling bind once and keeping the result
     * saves fifteen searches on every later access.
     */
    public static MapBinding bind(View rootView) {
        return new MapBinding((FrameLayout) rootView,
                (CatchTouchFrameLayout) rootView.findViewById(R.id.catchTouchLayout),
                (FrameLayout) rootView.findViewById(R.id.mapContainer),
                (FrameLayout) rootView.findViewById(R.id.controlsContainer),
                (LinearLayout) rootView.findViewById(R.id.topControls),
                (ImageButton) rootView.findViewById(R.id.layersButton),
                (ImageView) rootView.findViewById(R.id.compass),
                (AddressTextView) rootView.findViewById(R.id.address),
                (LinearLayout) rootView.findViewById(R.id.zoomControl),
                (ImageButton) rootView.findViewById(R.id.refreshButton),
                (ImageButton) rootView.findViewById(R.id.routeButton),
                (ImageButton) rootView.findViewById(R.id.tripsButton),
                (ImageButton) rootView.findViewById(R.id.zoomPlus),
                (ImageButton) rootView.findViewById(R.id.zoomMinus),
                (FloatingActionButton) rootView.findViewById(R.id.targetImageView),
                (ScaleLineView) rootView.findViewById(R.id.scaleLine));
    }
}
