/*
 * Wraps the date and time picker layout. inflate builds the view tree from the layout resource,
 * and bind looks up each of the nine child views by id once and stores it in a public final field.
 * Both paths end in bind, so an instance exists only after its root is cast to LinearLayout, and
 * the fields then hold the same views for the binding's whole lifetime.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import br.rastreasul.rastreasul.R;

/** View binding for layout/date_time_picker.xml. */
public final class DateTimePickerBinding {

    private final LinearLayout rootView;

    public final ImageButton closeButton;
    public final TextView titleText;
    public final TextView dateTimeText;
    public final FrameLayout sceneRoot;
    public final CalendarView datePicker;
    public final TimePicker timePicker;
    public final Button switchButton;
    public final Button cancelButton;
    public final Button confirmButton;

    private DateTimePickerBinding(LinearLayout rootView, ImageButton closeButton,
            TextView titleText, TextView dateTimeText, FrameLayout sceneRoot,
            CalendarView datePicker, TimePicker timePicker, Button switchButton,
            Button cancelButton, Button confirmButton) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.titleText = titleText;
        this.dateTimeText = dateTimeText;
        this.sceneRoot = sceneRoot;
        this.datePicker = datePicker;
        this.timePicker = timePicker;
        this.switchButton = switchButton;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DateTimePickerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing false to the inflater gives the new root parent's layout params without adding it to
     * parent; the addView that follows is what attaches it, and that call needs a non-null parent.
     */
    public static DateTimePickerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.date_time_picker, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Each lookup searches rootView's subtree. An id that is absent leaves its field null, and a
     * view of another type under that id throws ClassCastException at the cast.
     */
    public static DateTimePickerBinding bind(View rootView) {
        return new DateTimePickerBinding((LinearLayout) rootView,
                (ImageButton) rootView.findViewById(R.id.closeButton),
                (TextView) rootView.findViewById(R.id.titleText),
                (TextView) rootView.findViewById(R.id.dateTimeText),
                (FrameLayout) rootView.findViewById(R.id.sceneRoot),
                (CalendarView) rootView.findViewById(R.id.datePicker),
                (TimePicker) rootView.findViewById(R.id.timePicker),
                (Button) rootView.findViewById(R.id.switchButton),
                (Button) rootView.findViewById(R.id.cancelButton),
                (Button) rootView.findViewById(R.id.confirmButton));
    }
}
