// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.backend.canvas;

public interface Bitmap {
    int getWidth();

    int getHeight();
}
