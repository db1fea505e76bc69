// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.android;

import android.content.Context;
import android.widget.FrameLayout;
import org.oscim.map.Map;

public class MapView extends FrameLayout {
    private final Map map = new Map(this);
    private boolean resumed;

    public MapView(Context context) { super(context); }

    public Map map() { return map; }

    public void onResume() { resumed = true; }

    public void onPause() { resumed = false; }

    public void onDestroy() { resumed = false; }

    public boolean isResumed() { return resumed; }
}
