/*
 * Binds the geofence-description layout: a Toolbar, a done ImageButton, an EditText and a WebView
 * under a LinearLayout root. Callers either inflate, which creates the tree and then calls bind,
 * or call bind on a tree they already have.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import br.rastreasul.rastreasul.R;

/** View binding for layout/geo_fence_description.xml. */
public final class GeoFenceDescriptionBinding {

    private final LinearLayout rootView;

    public final Toolbar toolbar;
    public final ImageButton doneImageButton;
    /**
     * Named descriptionTextView but typed and cast as EditText, so its text can be edited as well
     * as shown.
     */
    public final EditText descriptionTextView;
    public final WebView descriptionWebView;

    private GeoFenceDescriptionBinding(LinearLayout rootView, Toolbar toolbar,
            ImageButton doneImageButton, EditText descriptionTextView, WebView descriptionWebView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.doneImageButton = doneImageButton;
        this.descriptionTextView = descriptionTextView;
        this.descriptionWebView = descriptionWebView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static GeoFenceDescriptionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static GeoFenceDescriptionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // At this point parent only provides layout params; the flag on the next line decides
        // whether the root joins parent.
        View root = inflater.inflate(R.layout.geo_fence_description, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Each findViewById searches only rootView and its descendants.
     */
    public static GeoFenceDescriptionBinding bind(View rootView) {
        return new GeoFenceDescriptionBinding((LinearLayout) rootView,
                (Toolbar) rootView.findViewById(R.id.toolbar),
                (ImageButton) rootView.findViewById(R.id.doneImageButton),
                (EditText) rootView.findViewById(R.id.descriptionTextView),
                (WebView) rootView.findViewById(R.id.descriptionWebView));
    }
}
