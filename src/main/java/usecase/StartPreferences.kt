/*
 * Keeps the start screen's flags and counters in a private SharedPreferences file named "start".
 * Each property reads its key with a default and writes with apply, which saves asynchronously.
 * The rate and survey use cases read and update the never-show flags, the put-off times and the
 * counts.
 */
package usecase

import android.content.Context

/**
 * The root screen's own marks on this device: first start, the rate-me and survey answers, and
 * the what's-new list last shown and the app update the user skipped.
 */
class StartPreferences(context: Context) {

    private val prefs = context.getSharedPreferences("start", Context.MODE_PRIVATE)

    /**
     * Defaults to true, so a device with no stored value counts as a first start.
     */
    var isFirstStart: Boolean
        get() = prefs.getBoolean(FIRST_START, true)
        set(value) = prefs.edit().putBoolean(FIRST_START, value).apply()

    var neverShowRate: Boolean
        get() = prefs.getBoolean(NEVER_SHOW_RATE, false)
        set(value) = prefs.edit().putBoolean(NEVER_SHOW_RATE, value).apply()

    /**
     * Milliseconds from System.currentTimeMillis. The default of 0 lies far in the past, so the
     * ask-later check passes until the user first chooses "ask me later".
     */
    var rateLaterDate: Long
        get() = prefs.getLong(RATE_LATER_DATE, 0L)
        set(value) = prefs.edit().putLong(RATE_LATER_DATE, value).apply()

    var rateLaterCount: Int
        get() = prefs.getInt(RATE_LATER_COUNT, 0)
        set(value) = prefs.edit().putInt(RATE_LATER_COUNT, value).apply()

    var neverShowSurvey: Boolean
        get() = prefs.getBoolean(NEVER_SHOW_SURVEY, false)
        set(value) = prefs.edit().putBoolean(NEVER_SHOW_SURVEY, value).apply()

    var surveyLaterDate: Long
        get() = prefs.getLong(SURVEY_LATER_DATE, 0L)
        set(value) = prefs.edit().putLong(SURVEY_LATER_DATE, value).apply()

    var surveyLaterCount: Int
        get() = prefs.getInt(SURVEY_LATER_COUNT, 0)
        set(value) = prefs.edit().putInt(SURVEY_LATER_COUNT, value).apply()

    /**
     * Holds the content hash of the what's-new key list shown last. 0 means none has been shown.
     */
    var whatsNewShown: Int
        get() = prefs.getInt(WHATS_NEW_SHOWN, 0)
        set(value) = prefs.edit().putInt(WHATS_NEW_SHOWN, value).apply()

    var skippedVersion: Int
        get() = prefs.getInt(SKIPPED_VERSION, 0)
        set(value) = prefs.edit().putInt(SKIPPED_VERSION, value).apply()

    /**
     * The stored keys. Renaming one drops the value saved under the old name.
     */
    private companion object {
        const val FIRST_START = "first_start"
        const val NEVER_SHOW_RATE = "never_show_rate"
        const val RATE_LATER_DATE = "rate_later_date"
        const val RATE_LATER_COUNT = "rate_later_count"
        const val NEVER_SHOW_SURVEY = "never_show_survey"
        const val SURVEY_LATER_DATE = "survey_later_date"
        const val SURVEY_LATER_COUNT = "survey_later_count"
        const val WHATS_NEW_SHOWN = "whats_new_shown"
        const val SKIPPED_VERSION = "skipped_version"
    }
}
