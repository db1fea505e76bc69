// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.map;

import android.view.View;
import java.util.ArrayList;
import java.util.List;
import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.event.Gesture;
import org.oscim.event.GestureListener;
import org.oscim.event.MotionEvent;
import org.oscim.layers.Layer;

public class Map {
    public interface UpdateListener {
        void onMapEvent(Event event, MapPosition mapPosition);
    }

    public static class EventDispatcher {
        private final List<UpdateListener> listeners = new ArrayList<>();

        public void bind(UpdateListener listener) { listeners.add(listener); }

        public void unbind(UpdateListener listener) { listeners.remove(listener); }

        void fire(Event event, MapPosition position) {
            for (UpdateListener listener : new ArrayList<>(listeners)) listener.onMapEvent(event, position);
        }
    }

    /** The map moved by the app or a gesture; the map stopped moving; the map moved by a gesture. */
    public static final Event POSITION_EVENT = new Event();
    public static final Event ANIM_END = new Event();
    public static final Event MOVE_EVENT = new Event();

    public final EventDispatcher events = new EventDispatcher();
    private final View view;
    private final MapPosition position = new MapPosition();
    private final Layers layers = new Layers();
    private final ViewController viewport = new ViewController(this);
    private final Animator animator = new Animator(this);
    private boolean rotationEnabled = true;
    private boolean tiltEnabled = true;
    private boolean moveEnabled = true;
    private boolean zoomEnabled = true;

    public Map(View view) { this.view = view; }

    public int getWidth() { return view.getWidth(); }

    public int getHeight() { return view.getHeight(); }

    public MapPosition getMapPosition() { return new MapPosition().copy(position); }

    public boolean getMapPosition(MapPosition out) {
        out.copy(position);
        return true;
    }

    public void setMapPosition(MapPosition mapPosition) {
        position.copy(mapPosition);
        position.scale = viewport.clampScale(position.scale);
        events.fire(POSITION_EVENT, getMapPosition());
        events.fire(ANIM_END, getMapPosition());
    }

    public Layers layers() { return layers; }

    public ViewController viewport() { return viewport; }

    public Animator animator() { return animator; }

    public void updateMap(boolean redraw) {}

    public void clearMap() {}

    public boolean isRotationEnabled() { return rotationEnabled; }

    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }

    public boolean isTiltEnabled() { return tiltEnabled; }

    public void setTiltEnabled(boolean enabled) { tiltEnabled = enabled; }

    public boolean isMoveEnabled() { return moveEnabled; }

    public void setMoveEnabled(boolean enabled) { moveEnabled = enabled; }

    public boolean isZoomEnabled() { return zoomEnabled; }

    public void setZoomEnabled(boolean enabled) { zoomEnabled = enabled; }

    /** A gesture on the map, handed to the layers that listen for gestures, topmost first. */
    public boolean handleGesture(Gesture gesture, MotionEvent event) {
        List<Layer> list = layers.list();
        for (int i = list.size() - 1; i >= 0; i--) {
            Layer layer = list.get(i);
            if (layer.isEnabled() && layer instanceof GestureListener && ((GestureListener) layer).onGesture(gesture, event)) {
                return true;
            }
        }
        return false;
    }
}
