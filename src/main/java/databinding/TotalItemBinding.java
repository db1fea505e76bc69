/*
 * Binds the total item layout to nine final fields. The LinearLayout root holds dividers above and
 * below, a no-data text, distance, trip time and parking time texts, and a fuel consumption row
 * with absolute and average texts. Both inflate overloads end in bind, the only caller of the
 * private constructor, which fills every field from one root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/total_item.xml. */
public final class TotalItemBinding {

    private final LinearLayout rootView;

    /**
     * Kept as a plain View, so bind assigns the lookup result without a cast and accepts a view of
     * any class under that id.
     */
    public final View aboveDivider;
    public final TextView noDataTextView;
    public final TextView distanceTextView;
    public final TextView tripTimeTextView;
    public final TextView parkingTimeTextView;
    /**
     * The two fuel TextViews are looked up from rootView, not from this container, so they are
     * found wherever they sit in the tree.
     */
    public final LinearLayout totalFuelConsumptionView;
    public final TextView absoluteFuelTextView;
    public final TextView averageFuelTextView;
    public final View belowDivider;

    private TotalItemBinding(LinearLayout rootView, View aboveDivider, TextView noDataTextView,
            TextView distanceTextView, TextView tripTimeTextView, TextView parkingTimeTextView,
            LinearLayout totalFuelConsumptionView, TextView absoluteFuelTextView,
            TextView averageFuelTextView, View belowDivider) {
        this.rootView = rootView;
        this.aboveDivider = aboveDivider;
        this.noDataTextView = noDataTextView;
        this.distanceTextView = distanceTextView;
        this.tripTimeTextView = tripTimeTextView;
        this.parkingTimeTextView = parkingTimeTextView;
        this.totalFuelConsumptionView = totalFuelConsumptionView;
        this.absoluteFuelTextView = absoluteFuelTextView;
        this.averageFuelTextView = averageFuelTextView;
        this.belowDivider = belowDivider;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static TotalItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true, a null parent throws NullPointerException at addView. With false,
     * parent may be null and only affects the root's LayoutParams.
     */
    public static TotalItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.total_item, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static TotalItemBinding bind(View rootView) {
        return new TotalItemBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.aboveDivider),
                (TextView) rootView.findViewById(R.id.noDataTextView),
                (TextView) rootView.findViewById(R.id.distanceTextView),
                (TextView) rootView.findViewById(R.id.tripTimeTextView),
                (TextView) rootView.findViewById(R.id.parkingTimeTextView),
                (LinearLayout) rootView.findViewById(R.id.totalFuelConsumptionView),
                (TextView) rootView.findViewById(R.id.absoluteFuelTextView),
                (TextView) rootView.findViewById(R.id.averageFuelTextView),
                rootView.findViewById(R.id.belowDivider));
    }
}
