package app.data

/**
 * The device the app runs on.
 */
interface DeviceRepository
