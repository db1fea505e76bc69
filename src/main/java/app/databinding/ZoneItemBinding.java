/*
 * Binds one zone row: an IconImageView, a name text and a units count text under a LinearLayout
 * root. inflate builds the row from zone_item and bind finds the three children once, so the code
 * filling a row uses fields instead of repeated lookups.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.support.views.IconImageView;

/** View binding for layout/zone_item.xml. */
public final class ZoneItemBinding {

    private final LinearLayout rootView;

    /**
     * Typed as the app's IconImageView, so its own methods can be called without a cast.
     */
    public final IconImageView iconImageView;
    public final TextView nameTextView;
    public final TextView unitsCountTextView;

    private ZoneItemBinding(LinearLayout rootView, IconImageView iconImageView,
            TextView nameTextView, TextView unitsCountTextView) {
        this.rootView = rootView;
        this.iconImageView = iconImageView;
        this.nameTextView = nameTextView;
        this.unitsCountTextView = unitsCountTextView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ZoneItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ZoneItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; a parent, when given, only supplies layout params, and the
        // root is added on the next line if attachToParent is true.
        View root = inflater.inflate(R.layout.zone_item, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ZoneItemBinding bind(View rootView) {
        return new ZoneItemBinding((LinearLayout) rootView,
                (IconImageView) rootView.findViewById(R.id.iconImageView),
                (TextView) rootView.findViewById(R.id.nameTextView),
                (TextView) rootView.findViewById(R.id.unitsCountTextView));
    }
}
