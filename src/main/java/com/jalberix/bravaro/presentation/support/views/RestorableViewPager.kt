package com.jalberix.bravaro.presentation.support.views

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose saved page can be left unrestored: with restore off, a recreated pager stays
 * on the page its owner sets.
 */
class RestorableViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var enableRestoreState = true

    fun setEnableRestoreState(enable: Boolean) {
        enableRestoreState = enable
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (enableRestoreState) {
            super.onRestoreInstanceState(state)
        } else {
            super.onRestoreInstanceState(onSaveInstanceState())
        }
    }
}
