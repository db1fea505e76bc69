/*
 * Binds the speeding item layout, a LinearLayout root with four TextViews for time, limit, max
 * speed and speeding, to final fields. bind is the single place where views are looked up, and
 * both inflate overloads lead into it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/speeding_item.xml. */
public final class SpeedingItemBinding {

    private final LinearLayout rootView;

    public final TextView timeTextView;
    public final TextView limitTextView;
    public final TextView maxSpeedTextView;
    public final TextView speedingTextView;

    private SpeedingItemBinding(LinearLayout rootView, TextView timeTextView,
            TextView limitTextView, TextView maxSpeedTextView, TextView speedingTextView) {
        this.rootView = rootView;
        this.timeTextView = timeTextView;
        this.limitTextView = limitTextView;
        this.maxSpeedTextView = maxSpeedTextView;
        this.speedingTextView = speedingTextView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SpeedingItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater uses parent only to build the root's LayoutParams; attaching happens afterwards
     * through addView, and only when attachToParent is true.
     */
    public static SpeedingItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.speeding_item, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * If any of the four ids is missing from the layout, that field is left null and nothing fails
     * here.
     */
    public static SpeedingItemBinding bind(View rootView) {
        return new SpeedingItemBinding((LinearLayout) rootView,
                (TextView) rootView.findViewById(R.id.timeTextView),
                (TextView) rootView.findViewById(R.id.limitTextView),
                (TextView) rootView.findViewById(R.id.maxSpeedTextView),
                (TextView) rootView.findViewById(R.id.speedingTextView));
    }
}
