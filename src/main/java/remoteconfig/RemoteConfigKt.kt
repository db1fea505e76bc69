package remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import config.ConfigDefaults

/**
 * The app's Firebase Remote Config with the given in-app defaults set.
 */
fun remoteConfig(defaults: ConfigDefaults): FirebaseRemoteConfig =
    FirebaseRemoteConfig.getInstance().apply { setDefaultsAsync(defaults.values) }
