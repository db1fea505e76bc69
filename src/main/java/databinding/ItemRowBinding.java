/*
 * Binds a row with a LinearLayout root, an IconImageView, a TextView and an ImageView, found once
 * by id in bind, which both inflate overloads call.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.support.views.IconImageView;

/** View binding for layout/item_row.xml. */
public final class ItemRowBinding {

    private final LinearLayout rootView;

    public final IconImageView unitIconImageView;
    public final TextView nameTextView;
    public final ImageView checkImageView;

    private ItemRowBinding(LinearLayout rootView, IconImageView unitIconImageView,
            TextView nameTextView, ImageView checkImageView) {
        this.rootView = rootView;
        this.unitIconImageView = unitIconImageView;
        this.nameTextView = nameTextView;
        this.checkImageView = checkImageView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater returns the row root unattached. addView adds it to parent only when
     * attachToParent is true, and then parent must be non-null.
     */
    public static ItemRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_row, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * rootView must be a LinearLayout, or the cast throws ClassCastException; an id that is not
     * found leaves its field null.
     */
    public static ItemRowBinding bind(View rootView) {
        return new ItemRowBinding((LinearLayout) rootView,
                (IconImageView) rootView.findViewById(R.id.unitIconImageView),
                (TextView) rootView.findViewById(R.id.nameTextView),
                (ImageView) rootView.findViewById(R.id.checkImageView));
    }
}
