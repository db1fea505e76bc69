/*
 * Binds a state item: a LinearLayout root with two ImageViews, two TextViews and three plain
 * views. They are looked up once by id in bind, which both inflate overloads reach.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/item_state.xml. */
public final class ItemStateBinding {

    private final LinearLayout rootView;

    /**
     * keyIconWhiteCircle, cardTitleStub and unitsCountStub are stored as plain View without a
     * cast, so any view class under those ids is accepted.
     */
    public final View keyIconWhiteCircle;
    public final ImageView keyIcon;
    public final ImageView stateIcon;
    public final View cardTitleStub;
    public final TextView stateText;
    public final View unitsCountStub;
    public final TextView unitsCount;

    private ItemStateBinding(LinearLayout rootView, View keyIconWhiteCircle, ImageView keyIcon,
            ImageView stateIcon, View cardTitleStub, TextView stateText, View unitsCountStub,
            TextView unitsCount) {
        this.rootView = rootView;
        this.keyIconWhiteCircle = keyIconWhiteCircle;
        this.keyIcon = keyIcon;
        this.stateIcon = stateIcon;
        this.cardTitleStub = cardTitleStub;
        this.stateText = stateText;
        this.unitsCountStub = unitsCountStub;
        this.unitsCount = unitsCount;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemStateBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater never attaches the view, so the returned binding's root is the item itself.
     * With attachToParent true, addView attaches it, and parent must be non-null.
     */
    public static ItemStateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_state, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * A root that is not a LinearLayout throws ClassCastException, and so does a cast child of
     * another type; an absent id gives a null field.
     */
    public static ItemStateBinding bind(View rootView) {
        return new ItemStateBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.keyIconWhiteCircle),
                (ImageView) rootView.findViewById(R.id.keyIcon),
                (ImageView) rootView.findViewById(R.id.stateIcon),
                rootView.findViewById(R.id.cardTitleStub),
                (TextView) rootView.findViewById(R.id.stateText),
                rootView.findViewById(R.id.unitsCountStub),
                (TextView) rootView.findViewById(R.id.unitsCount));
    }
}
