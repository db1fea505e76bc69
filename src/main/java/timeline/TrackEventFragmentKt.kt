/*
 * Draws a 32dp-high row of tappable event markers, each pushed right by its group's start value in
 * dp. A group with one marker draws a tinted icon with an optional bitmap overlay. A group with
 * several markers draws a tinted background with its marker count as text, in alarm or normal
 * colours. Pressing a marker swaps its tint until release, and only a completed release reports
 * the group's list index and markers to the caller. The helpers at the end turn a drawable or a
 * string into a square bitmap on every draw.
 */
package timeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import app.trackplayer.EventGroup
import br.rastreasul.rastreasul.R
import app.ui.theme.TrackColors
import track.ui.EventMarker
import track.ui.TrackEventType
import track.ui.TrackEventType2

@Composable
private fun TrackEvent(
    size: Dp,
    drawableRes: Int,
    @DrawableRes painterRes: Int,
    defaultColor: Color,
    blinkColor: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val context = LocalContext.current
    // May be null; when it is, only the tinted painter is drawn. It is looked up again on every
    // recomposition.
    val trackDrawableImageBitmap = ContextCompat.getDrawable(context, drawableRes)
    val painter = painterResource(painterRes)

    // There is no key, so the first defaultColor is kept even if a later call passes another
    // colour.
    val itemTint = remember {
        mutableStateOf(defaultColor)
    }
    // The gesture block is keyed on Unit and is never restarted. Reading the callback through this
    // state makes it call the latest onClick and not the one from the first composition.
    val currentOnClick = rememberUpdatedState(onClick)

    Box(
        modifier = modifier
            .offset(x = size)
            .pointerInput(Unit) {
                // tryAwaitRelease returns false when the press is cancelled, for example by
                // dragging away. The tint is restored either way, but the click fires only on a
                // real release.
                detectTapGestures(
                    onPress = {
                        // Highlight while pressed; click only if the press ends with a release
                        itemTint.value = blinkColor
                        val reply = tryAwaitRelease()
                        itemTint.value = defaultColor
                        if (reply) currentOnClick.value.invoke()
                    }
                )
            },
        contentAlignment = Alignment.Center
    ) {

        // The painter is drawn into the full 32dp square with the current tint. Because it reads
        // itemTint, a change of tint redraws the canvas.
        Canvas(modifier = Modifier.size(32.dp)) {
            with(painter) {
                draw(
                    size = Size(32.dp.toPx(), 32.dp.toPx()),
                    colorFilter = ColorFilter.tint(itemTint.value)
                )
            }
            // The overlay is rasterized again on every draw at 32dp square and placed at the
            // canvas origin, so it covers the same square as the painter.
            if (trackDrawableImageBitmap != null) {
                drawImage(
                    trackDrawableImageBitmap.drawableToBitmap(context, 32).asImageBitmap()
                )
            }
        }
    }
}

@Composable
fun TrackEventFragment(
    trackEventElements: List<EventGroup>,
    modifier: Modifier = Modifier,
    onClick: (index: Int, markers: List<EventMarker>) -> Unit
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(32.dp),
        contentAlignment = Alignment.Center
    ) {
        // The index is the group's position in trackEventElements and is passed back unchanged
        // with the group's markers.
        trackEventElements.forEachIndexed { index, event ->
            when {
                event.markers.size == 1 -> {
                    val markerType = event.markers.first().type
                    val markerSubType = event.markers.first().subType
                    // Only a registered event that has a subtype uses the subtype's icons with the
                    // shared event colours. A registered event with a null subtype falls through
                    // to its type's own icons and colours.
                    if (markerType == TrackEventType.REGISTERED_EVENTS && markerSubType != null) {
                        TrackEvent(
                            size = event.start.dp,
                            drawableRes = markerSubType.backgroundIconRes,
                            painterRes = markerSubType.markerIconRes,
                            defaultColor = TrackColors.eventNormalColor(),
                            blinkColor = TrackColors.eventBlinkColor(),
                            onClick = { onClick.invoke(index, event.markers) }
                        )
                    }
                    else {
                        TrackEvent(
                            size = event.start.dp,
                            drawableRes = event.markers.first().type.let {
                                it.backgroundIconRes
                            },
                            painterRes = event.markers.first().type.let {
                                it.markerIconRes
                            },
                            defaultColor = event.markers.first().type.let {
                                it.color
                            },
                            blinkColor = event.markers.first().type.let {
                                it.blinkColor
                            },
                            onClick = { onClick.invoke(index, event.markers) }
                        )
                    }
                }
                // Groups with an empty marker list match no branch and draw nothing.
                event.markers.size > 1 -> {
                    TrackEventGroup(
                        size = event.start.dp,
                        count = event.markers.size,
                        isAlarm = hasVisibleEvents(event.markers),
                        onClick = { onClick.invoke(index, event.markers) }
                    )
                }
            }
        }
    }
}

@Composable
private fun TrackEventGroup(
    size: Dp,
    count: Int,
    isAlarm: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The alarm or normal background is chosen from hasVisibleEvents in the caller.
    val trackBackgroundDrawableImageBitmap = if (isAlarm) {
        painterResource(R.drawable.ic_track_background_event_alarm_32)
    } else {
        painterResource(R.drawable.ic_track_background_event_normal_32)
    }

    // This is remembered without a key, so the starting tint follows isAlarm only from the first
    // composition.
    val itemTint = remember {
        mutableStateOf(if (isAlarm) TrackColors.alarmColor() else TrackColors.normalColor())
    }
    val context = LocalContext.current
    val currentOnClick = rememberUpdatedState(onClick)

    Box(
        modifier = modifier
            .offset(x = size)
            .pointerInput(Unit) {
                detectTapGestures(
                    onPress = {
                        // Highlight while pressed; click only if the press ends with a release
                        itemTint.value = if (isAlarm) TrackColors.alarmBlinkColor() else TrackColors.normalBlinkColor()
                        val reply = tryAwaitRelease()
                        itemTint.value = if (isAlarm) TrackColors.alarmColor() else TrackColors.normalColor()
                        if (reply) currentOnClick.value.invoke()
                    }
                )
            },
        contentAlignment = Alignment.Center
    ) {

        Canvas(modifier = Modifier.size(32.dp)) {
            with(trackBackgroundDrawableImageBitmap) {
                draw(
                    size = Size(32.dp.toPx(), 32.dp.toPx()),
                    colorFilter = ColorFilter.tint(itemTint.value)
                )
            }
            // Large counts are shortened before rendering, for example 1500 becomes "1k". The text
            // bitmap is rebuilt on every draw.
            drawImage(
                count.formatCount().textToBitmap(context, 32).asImageBitmap()
            )
        }
    }
}

/**
 * Integer division truncates: 999 gives "999", 1000 and 1999 both give "1k", and 25400 gives
 * "25k".
 */
private fun Int.formatCount(): String = if (this < 1000) this.toString() else "${this / 1000}k"

/**
 * This is true if at least one marker is of one of the listed kinds. Any other type, a registered
 * event with another or null subtype, or an empty list gives false.
 */
private fun hasVisibleEvents(markers: List<EventMarker>): Boolean =
    markers.any { m ->
        when (m.type) {
            TrackEventType.SPEEDING,
            TrackEventType.FUEL_DRAINS -> true

            TrackEventType.REGISTERED_EVENTS -> m.subType == TrackEventType2.SPEED
                    || m.subType == TrackEventType2.ALARM_SOS
                    || m.subType == TrackEventType2.CONNECTION_LOSS
                    || m.subType == TrackEventType2.FUEL_DRAIN

            else -> false
        }
    }

/**
 * A size of 32 at density 2 gives a 64px square. A 48px intrinsic drawable then gets bounds (8, 8,
 * 56, 56), which centres it. A drawable larger than the square gets negative offsets and is
 * clipped by the bitmap edges.
 */
private fun Drawable.drawableToBitmap(context: Context, size: Int): Bitmap {
    val pxSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        size.toFloat(),
        context.resources.displayMetrics
    ).toInt()
    val bitmap = Bitmap.createBitmap(pxSize, pxSize, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // setBounds changes the bounds on this Drawable instance itself, not on a copy.
    setBounds(
        (pxSize - intrinsicWidth) / 2, (pxSize - intrinsicHeight) / 2,
        (intrinsicWidth + pxSize) / 2, (pxSize + intrinsicHeight) / 2
    )
    draw(canvas)
    return bitmap
}

private fun String.textToBitmap(context: Context, size: Int): Bitmap {
    val pxSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        size.toFloat(),
        context.resources.displayMetrics
    ).toInt()
    val bitmap = Bitmap.createBitmap(pxSize, pxSize, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    val paint = Paint().apply {
        color = Color.White.toArgb()
        // The text height is half the square, so a 64px square uses 32px text.
        textSize = pxSize / 2F
        textAlign = Paint.Align.CENTER
    }

    val xPos = canvas.width / 2F
    // ascent is negative, so subtracting half of (descent + ascent) moves the baseline down. This
    // puts the middle of the glyphs at the vertical centre and not their baseline.
    val yPos = canvas.height / 2F - (paint.descent() + paint.ascent()) / 2

    canvas.drawText(this, xPos, yPos, paint)

    return bitmap
}
