// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.layers.marker;

import java.util.ArrayList;
import java.util.List;
import org.oscim.layers.Layer;
import org.oscim.map.Map;

public class ItemizedLayer extends Layer {
    public interface OnItemGestureListener<T> {
        boolean onItemSingleTapUp(int index, T item);

        boolean onItemLongPress(int index, T item);
    }

    private final List<MarkerInterface> items = new ArrayList<>();
    private final MarkerSymbol defaultMarker;
    private OnItemGestureListener<MarkerInterface> listener;

    public ItemizedLayer(Map map, MarkerSymbol defaultMarker) {
        super(map);
        this.defaultMarker = defaultMarker;
    }

    public boolean addItem(MarkerInterface item) { return items.add(item); }

    public boolean removeItem(MarkerInterface item) { return items.remove(item); }

    public void removeAllItems() { items.clear(); }

    public List<MarkerInterface> getItemList() { return new ArrayList<>(items); }

    public MarkerSymbol getDefaultMarker() { return defaultMarker; }

    public void setOnItemGestureListener(OnItemGestureListener<MarkerInterface> listener) { this.listener = listener; }

    public void update() {}

    /** A tap on an item, as the real layer reports it to its gesture listener. */
    public boolean tap(MarkerInterface item) {
        int index = items.indexOf(item);
        return index >= 0 && listener != null && listener.onItemSingleTapUp(index, item);
    }
}
