/*
 * Wraps the timeline layout, a LinearLayout root holding a Toolbar, an interval label, start and
 * end text and time views, an apply button, and a progress frame with its progress bar. Callers
 * inflate it through either inflate overload, or pass an existing root to bind. They then work
 * through the nine final child fields and getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import br.rastreasul.rastreasul.R;

/** View binding for layout/timeline.xml. */
public final class TimelineBinding {

    private final LinearLayout rootView;

    /**
     * Typed as the appcompat Toolbar, so the view found under cameraTitle must be that class or a
     * subclass of it, or bind throws ClassCastException.
     */
    public final Toolbar cameraTitle;
    public final TextView intervalLabel;
    public final TextView startText;
    public final TextView startTimeView;
    public final TextView endDateView;
    public final TextView endText;
    public final Button applyButton;
    public final FrameLayout progressFrame;
    public final ProgressBar progress;

    private TimelineBinding(LinearLayout rootView, Toolbar cameraTitle, TextView intervalLabel,
            TextView startText, TextView startTimeView, TextView endDateView, TextView endText,
            Button applyButton, FrameLayout progressFrame, ProgressBar progress) {
        this.rootView = rootView;
        this.cameraTitle = cameraTitle;
        this.intervalLabel = intervalLabel;
        this.startText = startText;
        this.startTimeView = startTimeView;
        this.endDateView = endDateView;
        this.endText = endText;
        this.applyButton = applyButton;
        this.progressFrame = progressFrame;
        this.progress = progress;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static TimelineBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflated root goes through bind whether or not it was attached, so callers get the same
     * kind of binding either way.
     */
    public static TimelineBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.timeline, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Arguments are evaluated left to right, so the root cast runs before any findViewById call.
     */
    public static TimelineBinding bind(View rootView) {
        return new TimelineBinding((LinearLayout) rootView,
                (Toolbar) rootView.findViewById(R.id.cameraTitle),
                (TextView) rootView.findViewById(R.id.intervalLabel),
                (TextView) rootView.findViewById(R.id.startText),
                (TextView) rootView.findViewById(R.id.startTimeView),
                (TextView) rootView.findViewById(R.id.endDateView),
                (TextView) rootView.findViewById(R.id.endText),
                (Button) rootView.findViewById(R.id.applyButton),
                (FrameLayout) rootView.findViewById(R.id.progressFrame),
                (ProgressBar) rootView.findViewById(R.id.progress));
    }
}
