package app.utils

import com.jalberix.bravaro.presentation.support.views.SlidingUpLayout

/**
 * Told by a SlidingUpLayout each time its panel moves: marginY is the panel's top, measured from
 * the layout's top, and state the state the panel is in or moving to.
 */
interface OnMarginChangeListener {
    fun onMarginChanged(marginY: Int, state: SlidingUpLayout.State)
}
