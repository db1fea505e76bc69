package app.camera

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
}
