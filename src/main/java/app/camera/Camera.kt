package app.camera

import android.content.Context
import br.rastreasul.rastreasul.R
import java.io.Serializable

/**
 * A camera of a unit: its channel id, name and whether it is enabled.
 */
data class Camera(
    val id: Int,
    val name: String,
    val enabled: Boolean = true
) : Serializable {
    val isEnabled: Boolean
        get() = enabled

    val channel: Int
        get() = id

    /** The camera's name, or the camera text with the channel id when it has none. */
    fun displayName(context: Context): String =
        name.ifEmpty { context.getString(R.string.cam) + " $id" }
}
