/*
 * Binds the template item layout, a name TextView and a check ImageView under a LinearLayout root.
 * inflate builds the tree, and bind resolves both children by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/item_template.xml. */
public final class ItemTemplateBinding {

    private final LinearLayout rootView;

    public final TextView nameTextView;
    /**
     * Cast to ImageView in bind, so any ImageView subclass under this id is accepted.
     */
    public final ImageView checkImageView;

    private ItemTemplateBinding(LinearLayout rootView, TextView nameTextView,
            ImageView checkImageView) {
        this.rootView = rootView;
        this.nameTextView = nameTextView;
        this.checkImageView = checkImageView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemTemplateBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is always inflated detached. With attachToParent true the next line adds it,
     * which requires a non-null parent.
     */
    public static ItemTemplateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_template, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemTemplateBinding bind(View rootView) {
        return new ItemTemplateBinding((LinearLayout) rootView,
                (TextView) rootView.findViewById(R.id.nameTextView),
                (ImageView) rootView.findViewById(R.id.checkImageView));
    }
}
