/*
 * Gives a promo row's close, secondary and primary buttons as fields, each found once under the
 * promo_item root. inflate builds the tree and passes it to bind; callers then reach the buttons
 * directly and add the root from getRoot to their own hierarchy.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import br.rastreasul.rastreasul.R;

/** View binding for layout/promo_item.xml. */
public final class PromoItemBinding {

    private final LinearLayout rootView;

    public final ImageButton closeButton;
    public final Button secondaryButton;
    public final Button primaryButton;

    private PromoItemBinding(LinearLayout rootView, ImageButton closeButton, Button secondaryButton,
            Button primaryButton) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.secondaryButton = secondaryButton;
        this.primaryButton = primaryButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static PromoItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PromoItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false lets parent supply layout params without the inflater attaching the root;
        // attaching, when asked for, happens on the next line.
        View root = inflater.inflate(R.layout.promo_item, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static PromoItemBinding bind(View rootView) {
        // Each lookup searches the root and its descendants for the id.
        return new PromoItemBinding((LinearLayout) rootView,
                (ImageButton) rootView.findViewById(R.id.closeButton),
                (Button) rootView.findViewById(R.id.secondaryButton),
                (Button) rootView.findViewById(R.id.primaryButton));
    }
}
