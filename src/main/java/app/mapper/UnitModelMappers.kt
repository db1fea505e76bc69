package app.mapper

import app.camera.Camera
import app.camera.CameraGroup
import app.model.UnitModel
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.UnitState
import geo.GeoPoint

/**
 * The unit as screens show it, with the current trip's distance of unitState (given by the callers
 * that have one).
 */
fun AppUnit.toUnitModel(unitState: UnitState? = null): UnitModel = UnitModel(
    id = id,
    name = name,
    iconUrl = iconUrl,
    model = hardwareName,
    userAccessLevel = userAccessLevel,
    hasCommands = !videoCommands.isNullOrEmpty(),
    hasReportTemplates = hasReportTemplates,
    position = position?.toGeoPoint(),
    isIconRotate = imageRotation,
    trackSpeed = trackSpeed,
    measureSystem = measureSystem,
    mileageCounter = mileage,
    tripDistance = unitState?.distance,
    engineHoursCounter = engineHours,
    gprsCounter = gprs,
    parameters = parameters,
    trailer = trailers,
    profileFields = profileFields,
    attachedDrivers = attachedDrivers,
    customFields = customFields,
    adminFields = adminFields,
    sensorList = sensor?.let { UnitModel.Sensors(it) },
    // The camera settings the video list loads: (channel, flags, name), the first flag bit on for an enabled camera.
    cameraGroup = videoSettings?.let { settings ->
        CameraGroup(settings.filter { it.first > 0 }.map { (channel, flags, name) -> Camera(channel, name, flags and 1 != 0) })
    },
    unit = this
)

fun Position.toGeoPoint(): GeoPoint = GeoPoint(latitude, longitude, altitude, satellitesCount)

/** The monitoring list's rows: the units sorted by name. */
fun List<UnitModel>.toHistory(): List<UnitModel> = app.mapping.UnitSorter.sorted(this)
