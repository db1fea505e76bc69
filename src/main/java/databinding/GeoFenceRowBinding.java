/*
 * Wraps a geofence row: a LinearLayout root and seven views found under it by id, including two
 * LinearLayouts named headerLayout and childrenLayout, an IconImageView, two TextViews and two
 * ImageButtons. inflate builds the row from its layout and bind finds the views. Both return a
 * binding whose final fields point into that one view tree.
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

/** View binding for layout/geo_fence_row.xml. */
public final class GeoFenceRowBinding {

    private final LinearLayout rootView;

    public final LinearLayout headerLayout;
    public final IconImageView iconImageView;
    public final TextView nameTextView;
    public final TextView detailsTextView;
    public final ImageButton visibilityButton;
    public final ImageButton moreButton;
    /**
     * Exposed as a LinearLayout, so callers can add or remove child views in it directly.
     */
    public final LinearLayout childrenLayout;

    private GeoFenceRowBinding(LinearLayout rootView, LinearLayout headerLayout,
            IconImageView iconImageView, TextView nameTextView, TextView detailsTextView,
            ImageButton visibilityButton, ImageButton moreButton, LinearLayout childrenLayout) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.iconImageView = iconImageView;
        this.nameTextView = nameTextView;
        this.detailsTextView = detailsTextView;
        this.visibilityButton = visibilityButton;
        this.moreButton = moreButton;
        this.childrenLayout = childrenLayout;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static GeoFenceRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating with parent but with attach false applies parent's layout params. The manual
     * addView then attaches the root, so parent must be non-null when attachToParent is true.
     */
    public static GeoFenceRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.geo_fence_row, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Lookups search the whole subtree of rootView, so each id needs to be unique only within this
     * row.
     */
    public static GeoFenceRowBinding bind(View rootView) {
        return new GeoFenceRowBinding((LinearLayout) rootView,
                (LinearLayout) rootView.findViewById(R.id.headerLayout),
                (IconImageView) rootView.findViewById(R.id.iconImageView),
                (TextView) rootView.findViewById(R.id.nameTextView),
                (TextView) rootView.findViewById(R.id.detailsTextView),
                (ImageButton) rootView.findViewById(R.id.visibilityButton),
                (ImageButton) rootView.findViewById(R.id.moreButton),
                (LinearLayout) rootView.findViewById(R.id.childrenLayout));
    }
}
