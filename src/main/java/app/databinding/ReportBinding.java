/*
 * Exposes the report screen's views: template and item pickers, the orientation row, the from and
 * to date and time fields, a more button, a no-data label, the build button, a disable frame and a
 * progress bar. inflate creates the tree from the report layout, and bind resolves every child
 * once by id. The screen code then reads and updates these fields rather than searching the tree
 * itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/report.xml. */
public final class ReportBinding {

    /**
     * Root of the inflated tree as a FrameLayout; kept private and reached through getRoot.
     */
    private final FrameLayout rootView;

    public final LinearLayout templateLayout;
    public final TextView templateName;
    public final LinearLayout itemLayout;
    public final ImageView itemTypeIcon;
    public final TextView itemTypeTitle;
    public final TextView itemName;
    public final LinearLayout orientationLayout;
    public final TextView orientationValue;
    /**
     * The start and end of the range use four separate text views, so date and time are set on
     * their own.
     */
    public final TextView fromDate;
    public final TextView fromTime;
    public final TextView toDate;
    public final TextView toTime;
    public final ImageButton moreButton;
    public final TextView noData;
    public final Button buildButton;
    public final FrameLayout disableFrame;
    public final ProgressBar reportProgressBar;

    /**
     * Takes the views in the order bind finds them; many parameters share a type, so a swapped
     * argument still compiles and only shows up as the wrong view in a field.
     */
    private ReportBinding(FrameLayout rootView, LinearLayout templateLayout, TextView templateName,
            LinearLayout itemLayout, ImageView itemTypeIcon, TextView itemTypeTitle,
            TextView itemName, LinearLayout orientationLayout, TextView orientationValue,
            TextView fromDate, TextView fromTime, TextView toDate, TextView toTime,
            ImageButton moreButton, TextView noData, Button buildButton, FrameLayout disableFrame,
            ProgressBar reportProgressBar) {
        this.rootView = rootView;
        this.templateLayout = templateLayout;
        this.templateName = templateName;
        this.itemLayout = itemLayout;
        this.itemTypeIcon = itemTypeIcon;
        this.itemTypeTitle = itemTypeTitle;
        this.itemName = itemName;
        this.orientationLayout = orientationLayout;
        this.orientationValue = orientationValue;
        this.fromDate = fromDate;
        this.fromTime = fromTime;
        this.toDate = toDate;
        this.toTime = toTime;
        this.moreButton = moreButton;
        this.noData = noData;
        this.buildButton = buildButton;
        this.disableFrame = disableFrame;
        this.reportProgressBar = reportProgressBar;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root's layout params are not taken from any container.
     */
    public static ReportBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ReportBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater is told never to attach; a parent, when given, only shapes the layout
        // params.
        View root = inflater.inflate(R.layout.report, parent, false);
        // Adds the root to parent after inflation when requested, so attached and detached results
        // both go through the same bind.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ReportBinding bind(View rootView) {
        // Casts the root to FrameLayout; a layout whose top element is another type makes this
        // throw ClassCastException.
        return new ReportBinding((FrameLayout) rootView,
                (LinearLayout) rootView.findViewById(R.id.templateLayout),
                (TextView) rootView.findViewById(R.id.templateName),
                (LinearLayout) rootView.findViewById(R.id.itemLayout),
                (ImageView) rootView.findViewById(R.id.itemTypeIcon),
                (TextView) rootView.findViewById(R.id.itemTypeTitle),
                (TextView) rootView.findViewById(R.id.itemName),
                (LinearLayout) rootView.findViewById(R.id.orientationLayout),
                (TextView) rootView.findViewById(R.id.orientationValue),
                (TextView) rootView.findViewById(R.id.fromDate),
                (TextView) rootView.findViewById(R.id.fromTime),
                (TextView) rootView.findViewById(R.id.toDate),
                (TextView) rootView.findViewById(R.id.toTime),
                (ImageButton) rootView.findViewById(R.id.moreButton),
                (TextView) rootView.findViewById(R.id.noData),
                (Button) rootView.findViewById(R.id.buildButton),
                (FrameLayout) rootView.findViewById(R.id.disableFrame),
                (ProgressBar) rootView.findViewById(R.id.reportProgressBar));
    }
}
