// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.layers;

import org.oscim.map.Map;

public abstract class Layer {
    protected final Map mMap;
    private boolean enabled = true;

    public Layer(Map map) { mMap = map; }

    public Map map() { return mMap; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
