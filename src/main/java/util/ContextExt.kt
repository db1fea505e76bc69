package util

import android.content.Context
import androidx.core.content.ContextCompat

/** The colour value of a colour resource, from this context's theme. */
fun Context.getColorCompat(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)
