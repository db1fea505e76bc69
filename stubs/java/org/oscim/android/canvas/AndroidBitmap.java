// Stand-in for VTM (OpenScienceMap), which no registry reachable here serves: it keeps what the app
// sets (position, layers, markers, paths, tile sources, listeners) so that it can be read back.
package org.oscim.android.canvas;

import org.oscim.backend.canvas.Bitmap;

public class AndroidBitmap implements Bitmap {
    public final android.graphics.Bitmap mBitmap;

    public AndroidBitmap(android.graphics.Bitmap bitmap) { mBitmap = bitmap; }

    @Override
    public int getWidth() { return mBitmap == null ? 0 : mBitmap.getWidth(); }

    @Override
    public int getHeight() { return mBitmap == null ? 0 : mBitmap.getHeight(); }
}
