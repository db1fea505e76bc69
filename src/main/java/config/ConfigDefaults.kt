package config

/**
 * In-app values of the remote config keys that the app reads, used until a fetch succeeds.
 */
object ConfigDefaults {
    val values: Map<String, Any> = mapOf(
        "sentry_url_android" to "",
        "sentry_errors_sample_rate" to 0.0,
        "sentry_transactions_sample_rate" to 0.0,
    )
}
