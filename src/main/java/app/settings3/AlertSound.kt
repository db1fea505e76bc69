/*
 * Pairs each selectable alert sound with the string resource that labels it.
 */
package app.settings3

import androidx.annotation.StringRes
import br.rastreasul.rastreasul.R

enum class AlertSound(@StringRes val labelRes: Int) {
    /**
     * NOT_CHOSEN is labelled as no sound and stands for the case where no sound has been picked.
     */
    NOT_CHOSEN(R.string.no_sound),
    ARPEGGIO(R.string.arpeggio),
    CHIME(R.string.chime),
    ECHOED_DING(R.string.echoed_ding),
    GESTURE(R.string.gesture),
    GETS_IN_THE_WAY(R.string.gets_in_the_way),
    GRACEFUL(R.string.graceful),
    HEY_PAY_SOME_ATTENTION(R.string.hey_pay_some_attention),
    JUST_LIKE_THAT(R.string.just_like_that),
    SOLEMN(R.string.solemn),
    WET(R.string.wet),
    FIRE(R.string.fire)
}
