/*
 * Wraps the views of one unit row. inflate builds the layout and passes its root to bind, which
 * finds the icon, name, count and menu views by id once and keeps them in public final fields.
 * Callers then read those fields and getRoot without looking anything up again.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.support.views.IconImageView;

/** View binding for layout/unit_item.xml. */
public final class UnitItemBinding {

    private final LinearLayout rootView;

    public final IconImageView iconImageView;
    public final TextView nameTextView;
    public final TextView countTextView;
    public final ImageButton menuButton;

    private UnitItemBinding(LinearLayout rootView, IconImageView iconImageView,
            TextView nameTextView, TextView countTextView, ImageButton menuButton) {
        this.rootView = rootView;
        this.iconImageView = iconImageView;
        this.nameTextView = nameTextView;
        this.countTextView = countTextView;
        this.menuButton = menuButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static UnitItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static UnitItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is always inflated unattached so it takes the parent's layout params, and
        // attaching happens on the next line. For that reason, attachToParent true needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.unit_item, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static UnitItemBinding bind(View rootView) {
        // A root that is not a LinearLayout fails this cast with ClassCastException. An id missing
        // from the layout leaves its field null rather than failing.
        return new UnitItemBinding((LinearLayout) rootView,
                (IconImageView) rootView.findViewById(R.id.iconImageView),
                (TextView) rootView.findViewById(R.id.nameTextView),
                (TextView) rootView.findViewById(R.id.countTextView),
                (ImageButton) rootView.findViewById(R.id.menuButton));
    }
}
