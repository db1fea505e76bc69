/*
 * Binds the single TextView of a calendar item layout under a FrameLayout root. inflate builds the
 * tree, and bind looks up the text by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/item_calendar.xml. */
public final class ItemCalendarBinding {

    private final FrameLayout rootView;

    public final TextView dateText;

    private ItemCalendarBinding(FrameLayout rootView, TextView dateText) {
        this.rootView = rootView;
        this.dateText = dateText;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ItemCalendarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * An attachToParent of true needs a non-null parent for addView.
     */
    public static ItemCalendarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_calendar, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Only dateText is looked up, and if the layout lacks that id the field is null.
     */
    public static ItemCalendarBinding bind(View rootView) {
        return new ItemCalendarBinding((FrameLayout) rootView,
                (TextView) rootView.findViewById(R.id.dateText));
    }
}
