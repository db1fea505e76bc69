/*
 * Binds the orientation layout, whose LinearLayout root holds a close button, a radio group and
 * cancel and apply buttons, to final typed fields. Inflating and binding are separate steps, so
 * the same bind serves both freshly inflated roots and roots supplied from outside.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import br.rastreasul.rastreasul.R;

/** View binding for layout/orientation.xml. */
public final class OrientationBinding {

    private final LinearLayout rootView;

    public final ImageButton closeButton;
    public final RadioGroup radioGroup;
    public final Button cancelButton;
    public final Button applyButton;

    private OrientationBinding(LinearLayout rootView, ImageButton closeButton,
            RadioGroup radioGroup, Button cancelButton, Button applyButton) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.radioGroup = radioGroup;
        this.cancelButton = cancelButton;
        this.applyButton = applyButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static OrientationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static OrientationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.orientation, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * The cast of the root to LinearLayout throws ClassCastException if a view of another type is
     * passed, so bind accepts only a root of that type.
     */
    public static OrientationBinding bind(View rootView) {
        return new OrientationBinding((LinearLayout) rootView,
                (ImageButton) rootView.findViewById(R.id.closeButton),
                (RadioGroup) rootView.findViewById(R.id.radioGroup),
                (Button) rootView.findViewById(R.id.cancelButton),
                (Button) rootView.findViewById(R.id.applyButton));
    }
}
