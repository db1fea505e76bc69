package app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.view.View
import android.widget.TextView
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import java.text.NumberFormat
import kotlin.math.roundToInt

object ViewUtils {

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun setInvisible(view: View) {
        view.visibility = View.INVISIBLE
    }

    /** VISIBLE when visible, GONE otherwise. */
    fun setVisible(visible: Boolean, view: View) {
        if (visible) show(view) else hide(view)
    }

    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    /** Density-independent pixels to screen pixels, rounded. */
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    /** The number with the grouping of the current locale. */
    fun formatNumber(number: Int): String = NumberFormat.getIntegerInstance().format(number)

    /** Grouped digits of any number, keeping its fraction digits as the locale shows them. */
    fun formatNumber(number: Number): String = NumberFormat.getInstance().format(number)

    /** True when the text view's layout cut its text short (ellipsis on some line). */
    fun isEllipsized(textView: TextView): Boolean {
        val layout = textView.layout ?: return false
        return (0 until layout.lineCount).any { layout.getEllipsisCount(it) > 0 }
    }

    /** Draws the drawable into a bitmap of its own size; null when there is no such drawable. */
    fun getBitmap(context: Context, drawableRes: Int): Bitmap? {
        val drawable = ContextCompat.getDrawable(context, drawableRes) ?: return null
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(1),
            drawable.intrinsicHeight.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /** Hides the soft keyboard of the activity's focused (or root) view. */
    fun hideKeyboard(context: Context?) {
        val activity = context as? Activity ?: return
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(view: View) {
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** True while the device is charging or full on power, from the sticky battery broadcast. */
    fun isCharging(context: Context): Boolean {
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val status = battery?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
    }

    /** The device name sent with the push registration: maker, model and Android version. */
    fun deviceInfo(): String = "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}"

    /** Density-independent pixels to screen pixels, unrounded. */
    fun toPixels(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

    /**
     * A map label: [text] in [color] with a 2 dp [outlineColor] outline around the letters, at the
     * screen [density].
     */
    fun createLabelBitmap(text: String, density: Float, color: Int, outlineColor: Int): Bitmap {
        val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)
        paint.textSize = 12f * density
        paint.typeface = android.graphics.Typeface.DEFAULT_BOLD
        val outline = 2f * density
        val bounds = android.graphics.Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        val width = (paint.measureText(text) + 2 * outline).roundToInt().coerceAtLeast(1)
        val height = (bounds.height() + 2 * outline).roundToInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val x = outline
        val y = outline - bounds.top
        paint.style = android.graphics.Paint.Style.STROKE
        paint.strokeWidth = outline
        paint.color = outlineColor
        canvas.drawText(text, x, y, paint)
        paint.style = android.graphics.Paint.Style.FILL
        paint.color = color
        canvas.drawText(text, x, y, paint)
        return bitmap
    }

    /** A screen over the activity closed: the keyboard it may have opened goes too. */
    fun onScreenClosed(activity: Activity) {
        hideKeyboard(activity)
    }

    /** Opens the point in a maps app (a geo: link at the zoom); nothing happens without one. */
    fun openLocation(activity: Activity?, lat: Double, lon: Double, zoom: Int) {
        activity ?: return
        val uri = Uri.parse(String.format(java.util.Locale.US, "geo:%.7f,%.7f?z=%d", lat, lon, zoom))
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        }
    }

    fun getColorCompat(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
}
