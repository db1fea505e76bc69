package app.camera

import java.io.Serializable

/**
 * The cameras of a unit.
 */
data class CameraGroup(
    val cameras: List<Camera>
) : Serializable {
    fun count(): Int = cameras.size
}
