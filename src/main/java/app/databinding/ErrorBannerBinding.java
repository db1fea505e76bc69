/*
 * Holds typed references to the views of layout/error_banner.xml: a FrameLayout root with error,
 * success and no-connection sections, each made of a layout and its message text. inflate creates
 * the layout, and bind looks up each view once by id. Callers then show and fill the banner
 * through these fields instead of calling findViewById again.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import br.rastreasul.rastreasul.R;

/** View binding for layout/error_banner.xml. */
public final class ErrorBannerBinding {

    private final FrameLayout rootView;

    /**
     * The three section layouts are typed as plain View, so only View methods are available on
     * them without a cast.
     */
    public final View errorLayout;
    public final TextView errorMessage;
    public final View errorSuccessLayout;
    public final TextView successMessage;
    public final View noConnectionLayout;
    public final TextView noConnectionMessage;

    private ErrorBannerBinding(FrameLayout rootView, View errorLayout, TextView errorMessage,
            View errorSuccessLayout, TextView successMessage, View noConnectionLayout,
            TextView noConnectionMessage) {
        this.rootView = rootView;
        this.errorLayout = errorLayout;
        this.errorMessage = errorMessage;
        this.errorSuccessLayout = errorSuccessLayout;
        this.successMessage = successMessage;
        this.noConnectionLayout = noConnectionLayout;
        this.noConnectionMessage = noConnectionMessage;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ErrorBannerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false returns the layout's own root rather than the
        // parent, and adding it afterwards produces the same tree.
        View root = inflater.inflate(R.layout.error_banner, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ErrorBannerBinding bind(View rootView) {
        // A field is null when the layout has no view with that id, and a view of another type
        // throws ClassCastException.
        return new ErrorBannerBinding((FrameLayout) rootView,
                rootView.findViewById(R.id.errorLayout),
                (TextView) rootView.findViewById(R.id.errorMessage),
                rootView.findViewById(R.id.errorSuccessLayout),
                (TextView) rootView.findViewById(R.id.successMessage),
                rootView.findViewById(R.id.noConnectionLayout),
                (TextView) rootView.findViewById(R.id.noConnectionMessage));
    }
}
