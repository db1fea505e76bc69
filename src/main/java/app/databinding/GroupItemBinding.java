/*
 * Binds one group item layout: an arrow ImageView, an IconImageView, title and units texts and a
 * more ImageButton inside a FrameLayout root. inflate creates the tree, and bind stores typed
 * references, so later code reads fields instead of calling findViewById.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.support.views.IconImageView;

/** View binding for layout/group_item.xml. */
public final class GroupItemBinding {

    private final FrameLayout rootView;

    public final ImageView arrowView;
    /**
     * IconImageView is the imported view class, and the cast in bind requires the view under this
     * id to be that class or a subclass.
     */
    public final IconImageView iconView;
    public final TextView titleView;
    public final TextView unitsView;
    public final ImageButton moreButton;

    private GroupItemBinding(FrameLayout rootView, ImageView arrowView, IconImageView iconView,
            TextView titleView, TextView unitsView, ImageButton moreButton) {
        this.rootView = rootView;
        this.arrowView = arrowView;
        this.iconView = iconView;
        this.titleView = titleView;
        this.unitsView = unitsView;
        this.moreButton = moreButton;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static GroupItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing a container as parent with attachToParent false gives the root that container's
     * layout params without adding it.
     */
    public static GroupItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.group_item, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static GroupItemBinding bind(View rootView) {
        return new GroupItemBinding((FrameLayout) rootView,
                (ImageView) rootView.findViewById(R.id.arrowView),
                (IconImageView) rootView.findViewById(R.id.iconView),
                (TextView) rootView.findViewById(R.id.titleView),
                (TextView) rootView.findViewById(R.id.unitsView),
                (ImageButton) rootView.findViewById(R.id.moreButton));
    }
}
