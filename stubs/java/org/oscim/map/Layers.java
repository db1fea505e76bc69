// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.map;

import java.util.ArrayList;
import java.util.List;
import org.oscim.layers.Layer;

public class Layers {
    private final List<Layer> layers = new ArrayList<>();

    public void add(Layer layer) { layers.add(layer); }

    public void add(int index, Layer layer) { layers.add(Math.min(index, layers.size()), layer); }

    public boolean remove(Layer layer) { return layers.remove(layer); }

    public boolean contains(Layer layer) { return layers.contains(layer); }

    public int size() { return layers.size(); }

    public Layer get(int index) { return layers.get(index); }

    public List<Layer> list() { return new ArrayList<>(layers); }
}
