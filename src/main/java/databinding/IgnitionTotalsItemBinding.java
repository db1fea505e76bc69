/*
 * Binds the ignition totals item, whose LinearLayout root holds three sets of views named first,
 * second and third. Each set is made of a LinearLayout, a name TextView and a duration TextView.
 * bind looks up all nine by id once, and inflate builds the tree from the layout and then calls
 * bind, so both paths give the same final fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/ignition_totals_item.xml. */
public final class IgnitionTotalsItemBinding {

    private final LinearLayout rootView;

    public final LinearLayout firstIgnition;
    public final TextView firstIgnitionName;
    public final TextView firstIgnitionDuration;
    public final LinearLayout secondIgnition;
    public final TextView secondIgnitionName;
    public final TextView secondIgnitionDuration;
    public final LinearLayout thirdIgnition;
    public final TextView thirdIgnitionName;
    public final TextView thirdIgnitionDuration;

    /**
     * Arguments arrive in set order: LinearLayout, name and duration for first, then for second,
     * then for third. bind passes them in that same order. Because the types repeat, swapping a
     * name and a duration argument would still compile and go unnoticed.
     */
    private IgnitionTotalsItemBinding(LinearLayout rootView, LinearLayout firstIgnition,
            TextView firstIgnitionName, TextView firstIgnitionDuration, LinearLayout secondIgnition,
            TextView secondIgnitionName, TextView secondIgnitionDuration,
            LinearLayout thirdIgnition, TextView thirdIgnitionName,
            TextView thirdIgnitionDuration) {
        this.rootView = rootView;
        this.firstIgnition = firstIgnition;
        this.firstIgnitionName = firstIgnitionName;
        this.firstIgnitionDuration = firstIgnitionDuration;
        this.secondIgnition = secondIgnition;
        this.secondIgnitionName = secondIgnitionName;
        this.secondIgnitionDuration = secondIgnitionDuration;
        this.thirdIgnition = thirdIgnition;
        this.thirdIgnitionName = thirdIgnitionName;
        this.thirdIgnitionDuration = thirdIgnitionDuration;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static IgnitionTotalsItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With a null parent and attachToParent false this behaves like the one-argument form. With
     * attachToParent true, parent must be non-null for addView.
     */
    public static IgnitionTotalsItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.ignition_totals_item, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Each of the nine lookups is independent, so an id absent from the layout nulls only its own
     * field.
     */
    public static IgnitionTotalsItemBinding bind(View rootView) {
        return new IgnitionTotalsItemBinding((LinearLayout) rootView,
                (LinearLayout) rootView.findViewById(R.id.firstIgnition),
                (TextView) rootView.findViewById(R.id.firstIgnitionName),
                (TextView) rootView.findViewById(R.id.firstIgnitionDuration),
                (LinearLayout) rootView.findViewById(R.id.secondIgnition),
                (TextView) rootView.findViewById(R.id.secondIgnitionName),
                (TextView) rootView.findViewById(R.id.secondIgnitionDuration),
                (LinearLayout) rootView.findViewById(R.id.thirdIgnition),
                (TextView) rootView.findViewById(R.id.thirdIgnitionName),
                (TextView) rootView.findViewById(R.id.thirdIgnitionDuration));
    }
}
