/*
 * Binds the stream settings layout: dismiss, cancel and save buttons, a scroll view and the
 * checkBoxesLinearLayout container. inflate creates the tree and bind fetches each of these
 * children once, so the code showing the settings can fill the container and wire the buttons
 * through fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/stream_settings.xml. */
public final class StreamSettingsBinding {

    private final LinearLayout rootView;

    public final ImageButton dismissButton;
    public final ScrollView scrollView;
    /**
     * Only the container is bound; any views placed in it later have no field here and must be
     * reached through it.
     */
    public final LinearLayout checkBoxesLinearLayout;
    public final Button cancelButton;
    public final Button saveButton;

    private StreamSettingsBinding(LinearLayout rootView, ImageButton dismissButton,
            ScrollView scrollView, LinearLayout checkBoxesLinearLayout, Button cancelButton,
            Button saveButton) {
        this.rootView = rootView;
        this.dismissButton = dismissButton;
        this.scrollView = scrollView;
        this.checkBoxesLinearLayout = checkBoxesLinearLayout;
        this.cancelButton = cancelButton;
        this.saveButton = saveButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static StreamSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent receives the root through addView after inflation; with
     * false the root stays detached and the caller adds it.
     */
    public static StreamSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.stream_settings, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static StreamSettingsBinding bind(View rootView) {
        // The root is cast to LinearLayout, matching the type getRoot returns.
        return new StreamSettingsBinding((LinearLayout) rootView,
                (ImageButton) rootView.findViewById(R.id.dismissButton),
                (ScrollView) rootView.findViewById(R.id.scrollView),
                (LinearLayout) rootView.findViewById(R.id.checkBoxesLinearLayout),
                (Button) rootView.findViewById(R.id.cancelButton),
                (Button) rootView.findViewById(R.id.saveButton));
    }
}
