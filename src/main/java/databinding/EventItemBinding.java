/*
 * Holds the views of one event row: a LinearLayout root, two divider views, an icon, five
 * TextViews and an AddressTextView. Callers get it through inflate, which builds the row from its
 * layout, or through bind, which adopts a row already inflated. Either way the lookups run once
 * and the fields are final.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.support.views.AddressTextView;

/** View binding for layout/event_item.xml. */
public final class EventItemBinding {

    private final LinearLayout rootView;

    /**
     * Typed as plain View because bind stores the divider lookups without a cast; the same holds
     * for belowDivider.
     */
    public final View aboveDivider;
    public final ImageView eventIcon;
    public final TextView startTimeTextView;
    public final TextView durationTextView;
    public final TextView ignitionTextView;
    public final TextView sensorNameTextView;
    public final TextView volumeTextView;
    public final AddressTextView addressTextView;
    public final View belowDivider;

    private EventItemBinding(LinearLayout rootView, View aboveDivider, ImageView eventIcon, TextView startTimeTextView, TextView durationTextView, TextView ignitionTextView, TextView sensorNameTextView, TextView volumeTextView, AddressTextView addressTextView, View belowDivider) {
        this.rootView = rootView;
        this.aboveDivider = aboveDivider;
        this.eventIcon = eventIcon;
        this.startTimeTextView = startTimeTextView;
        this.durationTextView = durationTextView;
        this.ignitionTextView = ignitionTextView;
        this.sensorNameTextView = sensorNameTextView;
        this.volumeTextView = volumeTextView;
        this.addressTextView = addressTextView;
        this.belowDivider = belowDivider;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static EventItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Even with a parent, the inflater gets attachToParent false, so it returns the inflated row
     * rather than the parent. When attachment is asked for, addView does it afterwards.
     */
    public static EventItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.event_item, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * rootView must be a LinearLayout or the cast throws ClassCastException; ids not found under
     * it leave the matching fields null.
     */
    public static EventItemBinding bind(View rootView) {
        return new EventItemBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.aboveDivider),
                (ImageView) rootView.findViewById(R.id.eventIcon),
                (TextView) rootView.findViewById(R.id.startTimeTextView),
                (TextView) rootView.findViewById(R.id.durationTextView),
                (TextView) rootView.findViewById(R.id.ignitionTextView),
                (TextView) rootView.findViewById(R.id.sensorNameTextView),
                (TextView) rootView.findViewById(R.id.volumeTextView),
                (AddressTextView) rootView.findViewById(R.id.addressTextView),
                rootView.findViewById(R.id.belowDivider));
    }
}
