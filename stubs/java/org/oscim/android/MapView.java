// Stand-in for VTM's org.oscim.android.MapView (vtm-android), a GLSurfaceView that loads the native
// vtm-jni library, which has no build for the host JVM. It hands the app a real org.oscim.map.Map
// (from the served vtm package) whose frames are run on the main looper without drawing: the map
// keeps its position, layers and listeners and fires its events, and taps reach its layers.
package org.oscim.android;

import android.content.Context;
import android.view.GestureDetector;
import android.widget.FrameLayout;
import org.oscim.android.input.AndroidMotionEvent;
import org.oscim.android.input.GestureHandler;
import org.oscim.map.Map;

public class MapView extends FrameLayout {
    private final LooperMap map = new LooperMap();
    private final AndroidMotionEvent motionEvent = new AndroidMotionEvent();
    private final GestureDetector gestures;

    public MapView(Context context) {
        super(context);
        gestures = new GestureDetector(context, new GestureHandler(map));
    }

    public Map map() { return map; }

    public void onResume() { }

    public void onPause() { }

    public void onDestroy() { map.destroy(); }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        map.input.fire(null, motionEvent.wrap(event));
        gestures.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width > 0 && height > 0) map.viewport().setViewSize(width, height);
        map.updateMap(true);
    }

    /** A Map whose frames are run on the view's looper. */
    private class LooperMap extends Map {
        private boolean framePending;
        private boolean animating;

        @Override public void updateMap() { updateMap(true); }

        @Override public void updateMap(boolean redraw) {
            if (framePending) return;
            framePending = true;
            post(this::render);
        }

        @Override public void render() {
            framePending = false;
            beginFrame();
            prepareFrame();
            doneFrame(false);
            if (animating) updateMap(true);
        }

        @Override public boolean post(Runnable action) { return MapView.this.post(action); }

        @Override public boolean postDelayed(Runnable action, long delay) { return MapView.this.postDelayed(action, delay); }

        @Override public int getWidth() { return MapView.this.getWidth(); }

        @Override public int getHeight() { return MapView.this.getHeight(); }

        @Override public int getScreenWidth() { return getResources().getDisplayMetrics().widthPixels; }

        @Override public int getScreenHeight() { return getResources().getDisplayMetrics().heightPixels; }

        @Override public void beginFrame() { }

        @Override public void doneFrame(boolean animate) { animating = animate || animator().isActive(); }
    }
}
