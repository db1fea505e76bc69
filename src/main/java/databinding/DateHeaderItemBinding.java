/*
 * Inflates or wraps the date header row layout and exposes its FrameLayout root and its one
 * TextView, so callers reach the text view through a field instead of looking it up again.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/date_header_item.xml. */
public final class DateHeaderItemBinding {

    private final FrameLayout rootView;

    public final TextView dateTextView;

    private DateHeaderItemBinding(FrameLayout rootView, TextView dateTextView) {
        this.rootView = rootView;
        this.dateTextView = dateTextView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static DateHeaderItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates against parent but never lets the inflater attach, then adds the view itself when
     * attachToParent is true; a null parent with attachToParent true fails at addView.
     */
    public static DateHeaderItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.date_header_item, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static DateHeaderItemBinding bind(View rootView) {
        return new DateHeaderItemBinding((FrameLayout) rootView,
                (TextView) rootView.findViewById(R.id.dateTextView));
    }
}
