/*
 * Binds a geofence item: a LinearLayout root with an IconImageView, two TextViews, an ImageButton
 * and three plain views. All are found by id once in bind, the method both inflate overloads
 * finish with.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.support.views.IconImageView;

/** View binding for layout/item_geofence.xml. */
public final class ItemGeofenceBinding {

    private final LinearLayout rootView;

    public final IconImageView geofenceIcon;
    /**
     * titleStub, unitsInGeoFenceCountStub and geofenceDivider are kept as plain View. bind stores
     * their lookups uncast, so their concrete type is not checked here.
     */
    public final View titleStub;
    public final TextView geofenceName;
    public final View unitsInGeoFenceCountStub;
    public final TextView unitsInGeoFenceCount;
    public final ImageButton geoFenceMoreButton;
    public final View geofenceDivider;

    private ItemGeofenceBinding(LinearLayout rootView, IconImageView geofenceIcon, View titleStub,
            TextView geofenceName, View unitsInGeoFenceCountStub, TextView unitsInGeoFenceCount,
            ImageButton geoFenceMoreButton, View geofenceDivider) {
        this.rootView = rootView;
        this.geofenceIcon = geofenceIcon;
        this.titleStub = titleStub;
        this.geofenceName = geofenceName;
        this.unitsInGeoFenceCountStub = unitsInGeoFenceCountStub;
        this.unitsInGeoFenceCount = unitsInGeoFenceCount;
        this.geoFenceMoreButton = geoFenceMoreButton;
        this.geofenceDivider = geofenceDivider;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemGeofenceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater gets attach false even with a parent, so it returns the item root itself.
     * addView then attaches it when attachToParent is true, which needs a non-null parent.
     */
    public static ItemGeofenceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_geofence, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * A cast to IconImageView, TextView or ImageButton throws ClassCastException if the view under
     * that id has another type; ids that are not found give null fields.
     */
    public static ItemGeofenceBinding bind(View rootView) {
        return new ItemGeofenceBinding((LinearLayout) rootView,
                (IconImageView) rootView.findViewById(R.id.geofenceIcon),
                rootView.findViewById(R.id.titleStub),
                (TextView) rootView.findViewById(R.id.geofenceName),
                rootView.findViewById(R.id.unitsInGeoFenceCountStub),
                (TextView) rootView.findViewById(R.id.unitsInGeoFenceCount),
                (ImageButton) rootView.findViewById(R.id.geoFenceMoreButton),
                rootView.findViewById(R.id.geofenceDivider));
    }
}
