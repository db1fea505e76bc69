/*
 * Holds typed references into the radio choice layout: a LinearLayout root with a close button, a
 * scroll container around a radio group, and cancel and confirm buttons. Callers reach the private
 * constructor only through bind, either directly or through one of the inflate overloads.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/radio_choice.xml. */
public final class RadioChoiceBinding {

    private final LinearLayout rootView;

    public final ImageButton closeButton;
    public final ScrollView scrollContainer;
    public final RadioGroup radioGroup;
    public final Button cancelButton;
    public final Button confirmButton;

    private RadioChoiceBinding(LinearLayout rootView, ImageButton closeButton,
            ScrollView scrollContainer, RadioGroup radioGroup, Button cancelButton,
            Button confirmButton) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.scrollContainer = scrollContainer;
        this.radioGroup = radioGroup;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
    }

    /**
     * Returns the exact view given to bind, not a copy or a wrapper.
     */
    public LinearLayout getRoot() {
        return rootView;
    }

    public static RadioChoiceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates against parent without attaching, then calls addView only when attachToParent is
     * true, so the view is added at most once. A null parent with attachToParent true fails at
     * addView with a NullPointerException.
     */
    public static RadioChoiceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.radio_choice, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static RadioChoiceBinding bind(View rootView) {
        return new RadioChoiceBinding((LinearLayout) rootView,
                (ImageButton) rootView.findViewById(R.id.closeButton),
                (ScrollView) rootView.findViewById(R.id.scrollContainer),
                (RadioGroup) rootView.findViewById(R.id.radioGroup),
                (Button) rootView.findViewById(R.id.cancelButton),
                (Button) rootView.findViewById(R.id.confirmButton));
    }
}
