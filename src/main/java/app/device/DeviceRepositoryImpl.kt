package app.device

import android.content.Context
import app.data.DeviceRepository

/**
 * The device the app runs on, read through the application context.
 */
class DeviceRepositoryImpl(private val context: Context) : DeviceRepository
