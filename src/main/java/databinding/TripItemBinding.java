/*
 * Wraps one trip item layout: a LinearLayout root with dividers, an event icon, a start time, a
 * speedings badge, distance, duration and max speed texts, a chevron frame and image, and a nested
 * child RecyclerView. A caller inflates it through either inflate overload or passes an existing
 * root to bind. bind looks up all eleven children once and stores them in final fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/trip_item.xml. */
public final class TripItemBinding {

    private final LinearLayout rootView;

    public final View aboveDivider;
    public final ImageView eventIcon;
    public final TextView startTimeTextView;
    /**
     * Held as a plain View, like the two dividers, so bind stores it without a cast and places no
     * limit on its class.
     */
    public final View speedingsBadge;
    public final TextView distanceTextView;
    public final TextView durationTextView;
    public final TextView maxSpeedTextView;
    public final FrameLayout frameChevron;
    public final ImageView chevronImageView;
    /**
     * A RecyclerView nested inside the item; bind only finds it and sets neither an adapter nor a
     * layout manager.
     */
    public final RecyclerView childRecycler;
    public final View belowDivider;

    private TripItemBinding(LinearLayout rootView, View aboveDivider, ImageView eventIcon,
            TextView startTimeTextView, View speedingsBadge, TextView distanceTextView,
            TextView durationTextView, TextView maxSpeedTextView, FrameLayout frameChevron,
            ImageView chevronImageView, RecyclerView childRecycler, View belowDivider) {
        this.rootView = rootView;
        this.aboveDivider = aboveDivider;
        this.eventIcon = eventIcon;
        this.startTimeTextView = startTimeTextView;
        this.speedingsBadge = speedingsBadge;
        this.distanceTextView = distanceTextView;
        this.durationTextView = durationTextView;
        this.maxSpeedTextView = maxSpeedTextView;
        this.frameChevron = frameChevron;
        this.chevronImageView = chevronImageView;
        this.childRecycler = childRecycler;
        this.belowDivider = belowDivider;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and no attach, so the returned root is unattached and has no
     * LayoutParams until a container adds it.
     */
    public static TripItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TripItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.trip_item, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * A missing id gives null for that field, while a view of the wrong class under a cast id
     * throws ClassCastException.
     */
    public static TripItemBinding bind(View rootView) {
        return new TripItemBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.aboveDivider),
                (ImageView) rootView.findViewById(R.id.eventIcon),
                (TextView) rootView.findViewById(R.id.startTimeTextView),
                rootView.findViewById(R.id.speedingsBadge),
                (TextView) rootView.findViewById(R.id.distanceTextView),
                (TextView) rootView.findViewById(R.id.durationTextView),
                (TextView) rootView.findViewById(R.id.maxSpeedTextView),
                (FrameLayout) rootView.findViewById(R.id.frameChevron),
                (ImageView) rootView.findViewById(R.id.chevronImageView),
                (RecyclerView) rootView.findViewById(R.id.childRecycler),
                rootView.findViewById(R.id.belowDivider));
    }
}
