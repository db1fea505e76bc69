package com.jalberix.bravaro.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * Image view of a list row's icon.
 */
class IconImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ImageView(context, attrs)
