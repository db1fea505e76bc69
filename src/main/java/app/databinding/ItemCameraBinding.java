/*
 * Binds the camera item layout, exposing its StreamingView under a FrameLayout root. inflate
 * creates the view tree, and bind finds the streaming view by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.support.views.streaming.StreamingView;

/** View binding for layout/item_camera.xml. */
public final class ItemCameraBinding {

    private final FrameLayout rootView;

    /**
     * Typed as the imported StreamingView class, so the cast in bind throws ClassCastException if
     * the layout puts another view class under this id.
     */
    public final StreamingView streamView;

    private ItemCameraBinding(FrameLayout rootView, StreamingView streamView) {
        this.rootView = rootView;
        this.streamView = streamView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and leaves the root detached.
     */
    public static ItemCameraBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_camera, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemCameraBinding bind(View rootView) {
        return new ItemCameraBinding((FrameLayout) rootView,
                (StreamingView) rootView.findViewById(R.id.streamView));
    }
}
