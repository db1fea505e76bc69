// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.event;

public class Gesture {
    public static final Gesture TAP = new Gesture();
    public static final Gesture LONG_PRESS = new Gesture();
    public static final Gesture PRESS = new Gesture();
}
