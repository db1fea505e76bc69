/*
 * Reports the full display size in density-independent pixels as a "W x H" string. Before Android
 * R it reads the display's real size, and from R on it reads the maximum window bounds.
 */
package app.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.WindowManager
import android.view.WindowMetrics

object ScreenSize {
    fun getScreenSize(context: Context): String {
        var width: Double
        var height: Double
        // Density comes from the system resources, not from the passed context.
        val density = Resources.getSystem().displayMetrics.density

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val size = Point()
            display.getRealSize(size)
            width = size.x / density.toDouble()
            height = size.y / density.toDouble()
        } else {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val windowMetrics: WindowMetrics = windowManager.maximumWindowMetrics
            val bounds: Rect = windowMetrics.bounds
            width = bounds.width() / density.toDouble()
            height = bounds.height() / density.toDouble()
        }

        // Rounded up, so 1080 px at density 2.625 gives 411.43 and becomes 412.
        val screenWidth = Math.ceil(width).toInt()
        val screenHeight = Math.ceil(height).toInt()
        return "$screenWidth x $screenHeight"
    }
}
