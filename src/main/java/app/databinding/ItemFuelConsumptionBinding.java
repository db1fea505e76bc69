/*
 * Binds the fuel-consumption item layout, two TextViews under a LinearLayout root. inflate builds
 * the tree, and bind resolves both by id into final fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/item_fuel_consumption.xml. */
public final class ItemFuelConsumptionBinding {

    private final LinearLayout rootView;

    public final TextView perDistanceTextView;
    public final TextView totalConsumptionTextView;

    /**
     * Both text parameters share a type, so the order used in bind, per-distance first, decides
     * which view lands in which field.
     */
    private ItemFuelConsumptionBinding(LinearLayout rootView, TextView perDistanceTextView,
            TextView totalConsumptionTextView) {
        this.rootView = rootView;
        this.perDistanceTextView = perDistanceTextView;
        this.totalConsumptionTextView = totalConsumptionTextView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemFuelConsumptionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null unless attaching. A non-null parent with attachToParent false only
     * supplies layout params.
     */
    public static ItemFuelConsumptionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_fuel_consumption, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemFuelConsumptionBinding bind(View rootView) {
        return new ItemFuelConsumptionBinding((LinearLayout) rootView,
                (TextView) rootView.findViewById(R.id.perDistanceTextView),
                (TextView) rootView.findViewById(R.id.totalConsumptionTextView));
    }
}
