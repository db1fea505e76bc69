/*
 * Registers with Glide a loader that turns an IconModel into an image stream. The module adds the
 * factory, the factory builds the loader on top of Glide's own GlideUrl loader, and the loader
 * builds the request url from the model.
 */
package app.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

/** The app's Glide module (Glide generates GlideApp from it): unit icons load as IconModel. */
@GlideModule
class BravaroGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // append puts this loader after any already registered for the same model and data types.
        registry.append(IconModel::class.java, InputStream::class.java, IconModelLoader.Factory())
    }

    /**
     * Glide then skips scanning the manifest for older-style modules.
     */
    override fun isManifestParsingEnabled(): Boolean = false
}

/** The icon url with the session id put back as "?sid=", as the server gave it. */
class IconModelLoader(urlLoader: ModelLoader<GlideUrl, InputStream>) : BaseGlideUrlLoader<IconModel>(urlLoader) {

    /**
     * An empty url makes this loader decline the model.
     */
    override fun handles(model: IconModel): Boolean = model.url.isNotEmpty()

    /**
     * Width, height and options play no part. For example, url icon.png with sid abc gives
     * icon.png?sid=abc, and a null sid leaves the url as it is.
     */
    override fun getUrl(model: IconModel, width: Int, height: Int, options: Options): String =
        if (model.sid == null) model.url else model.url + "?sid=" + model.sid

    class Factory : ModelLoaderFactory<IconModel, InputStream> {
        /**
         * Fetching and caching go through Glide's GlideUrl loader, which is built from
         * multiFactory.
         */
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<IconModel, InputStream> =
            IconModelLoader(multiFactory.build(GlideUrl::class.java, InputStream::class.java))

        /**
         * The factory holds nothing to release.
         */
        override fun teardown() = Unit
    }
}
