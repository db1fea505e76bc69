/*
 * Wraps the FAQ list layout, whose LinearLayout root holds a close button. inflate builds the
 * layout unattached and passes it to bind, which finds the button by id once.
 */
package faq.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import br.rastreasul.rastreasul.R;

/** View binding for layout/faq_list.xml. */
public final class FaqListBinding {

    private final LinearLayout rootView;

    public final ImageButton closeButton;

    private FaqListBinding(LinearLayout rootView, ImageButton closeButton) {
        this.rootView = rootView;
        this.closeButton = closeButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FaqListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FaqListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.faq_list, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FaqListBinding bind(View rootView) {
        // A root other than LinearLayout throws ClassCastException here. A missing closeButton id
        // leaves the field null.
        return new FaqListBinding((LinearLayout) rootView,
                (ImageButton) rootView.findViewById(R.id.closeButton));
    }
}
