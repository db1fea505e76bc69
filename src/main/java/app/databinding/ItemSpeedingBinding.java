/*
 * Binds the speeding item layout, four TextViews under a LinearLayout root. inflate creates the
 * tree, and bind looks each text up by id once.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/item_speeding.xml. */
public final class ItemSpeedingBinding {

    private final LinearLayout rootView;

    public final TextView timeTextView;
    /**
     * A TextView despite its name, so bind casts it to TextView rather than to an image view.
     */
    public final TextView iconTextView;
    public final TextView maxSpeedTextView;
    public final TextView diffSpeedTextView;

    /**
     * All four text parameters share one type. bind passes time, icon, max speed and diff speed in
     * that order, and a swap would compile yet bind the wrong views.
     */
    private ItemSpeedingBinding(LinearLayout rootView, TextView timeTextView, TextView iconTextView,
            TextView maxSpeedTextView, TextView diffSpeedTextView) {
        this.rootView = rootView;
        this.timeTextView = timeTextView;
        this.iconTextView = iconTextView;
        this.maxSpeedTextView = maxSpeedTextView;
        this.diffSpeedTextView = diffSpeedTextView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemSpeedingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemSpeedingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_speeding, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Missing ids give null fields; the casts fail only if a found view is not a TextView.
     */
    public static ItemSpeedingBinding bind(View rootView) {
        return new ItemSpeedingBinding((LinearLayout) rootView,
                (TextView) rootView.findViewById(R.id.timeTextView),
                (TextView) rootView.findViewById(R.id.iconTextView),
                (TextView) rootView.findViewById(R.id.maxSpeedTextView),
                (TextView) rootView.findViewById(R.id.diffSpeedTextView));
    }
}
