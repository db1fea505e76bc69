package com.jalberix.bravaro.presentation.support.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ImageView
import app.config.ServerSettings
import br.rastreasul.rastreasul.R
import java.net.URL
import kotlin.concurrent.thread

/**
 * Image view of a list row's icon.
 */
class IconImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ImageView(context, attrs) {

    /**
     * Shows the placeholder, then the icon at url (a path is taken on the server) scaled to
     * sizePx. A row bound again meanwhile keeps its own icon; a failed load keeps the placeholder.
     */
    fun loadIcon(url: String?, placeholderRes: Int, sizePx: Int) {
        setImageResource(placeholderRes)
        tag = url
        if (url.isNullOrEmpty()) return
        val address = if (url.startsWith("/")) ServerSettings.baseUrl + url else url
        thread(isDaemon = true) {
            val bitmap = try {
                URL(address).openStream().use { BitmapFactory.decodeStream(it) }
                    ?.let { Bitmap.createScaledBitmap(it, sizePx, sizePx, true) }
            } catch (e: Exception) {
                null
            }
            if (bitmap != null) post { if (tag == url) setImageBitmap(bitmap) }
        }
    }

    /** The icon at url at list-item size, with the unit placeholder until it loads. */
    fun setIconUrl(url: String?) {
        loadIcon(url, R.drawable.ic_car_default, resources.getDimensionPixelSize(R.dimen.default_list_item_image_size))
    }
}
