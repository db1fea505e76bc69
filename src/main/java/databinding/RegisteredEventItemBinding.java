/*
 * Wraps one registered event item layout: a LinearLayout root holding a trigger image, time, text
 * and default text views, an AddressTextView, and a chevron frame with its image. Either inflate
 * overload inflates the layout and hands it to bind, which looks up each child once by id and
 * stores it in a final field. Callers then reuse these fields instead of repeating findViewById.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.support.views.AddressTextView;

/** View binding for layout/registered_event_item.xml. */
public final class RegisteredEventItemBinding {

    private final LinearLayout rootView;

    public final ImageView triggerImageView;
    public final TextView timeTextView;
    public final TextView textTextView;
    public final TextView defaultTextView;
    /**
     * Declared with the custom AddressTextView type, so bind casts the found view to it; a view of
     * any other class under that id throws ClassCastException.
     */
    public final AddressTextView triggeredEventAddressTextView;
    public final FrameLayout registeredEventFrameChevron;
    public final ImageView chevronImageView;

    private RegisteredEventItemBinding(LinearLayout rootView, ImageView triggerImageView, TextView timeTextView, TextView textTextView, TextView defaultTextView, AddressTextView triggeredEventAddressTextView, FrameLayout registeredEventFrameChevron, ImageView chevronImageView) {
        this.rootView = rootView;
        this.triggerImageView = triggerImageView;
        this.timeTextView = timeTextView;
        this.textTextView = textTextView;
        this.defaultTextView = defaultTextView;
        this.triggeredEventAddressTextView = triggeredEventAddressTextView;
        this.registeredEventFrameChevron = registeredEventFrameChevron;
        this.chevronImageView = chevronImageView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root receives no LayoutParams from its XML attributes until a container
     * adds it.
     */
    public static RegisteredEventItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RegisteredEventItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.registered_event_item, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Java evaluates arguments left to right, so the cast of rootView runs first. A root of the
     * wrong type therefore fails before any child is searched.
     */
    public static RegisteredEventItemBinding bind(View rootView) {
        return new RegisteredEventItemBinding((LinearLayout) rootView,
                (ImageView) rootView.findViewById(R.id.triggerImageView),
                (TextView) rootView.findViewById(R.id.timeTextView),
                (TextView) rootView.findViewById(R.id.textTextView),
                (TextView) rootView.findViewById(R.id.defaultTextView),
                (AddressTextView) rootView.findViewById(R.id.triggeredEventAddressTextView),
                (FrameLayout) rootView.findViewById(R.id.registeredEventFrameChevron),
                (ImageView) rootView.findViewById(R.id.chevronImageView));
    }
}
