/*
 * Builds a vertical card of a tracked unit's details for the track player. It shows the unit row
 * first. Once the moving status has loaded and a playback point exists, it adds speed and mileage
 * side by side, the address, and two collapsible panels for sensors and message parameters. Every
 * row is drawn through ActionType, and a missing or empty value falls back to the not_available
 * string. The panels read their expanded flags from uiState.trackCardConfiguration and only send
 * PlayerUiEvent toggles through handleUiEvent, so the caller owns and updates that state.
 */
package app.track.unitparameters

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.rastreasul.rastreasul.R
import spacing.HorizontalDivider
import app.ui.icon.IconImage
import app.interval.AppExpansionPanel
import progress.ProgressIndicator
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.trackplayer.PlayerUiEvent
import app.trackplayer.TrackPlayerUiState

/**
 * Until movingStatusLoaded is true, only the unit row and a centred spinner appear. When it has
 * loaded but trackPlaybackPoint is null, nothing appears below the unit row.
 */
@Composable
public fun UnitParameters(uiState: TrackPlayerUiState,
              handleUiEvent: (PlayerUiEvent) -> Unit,
              modifier: Modifier = Modifier)  {

  Column(modifier = modifier) {
    ProgressIndicator()
    renderUnit(uiState)
    ProgressIndicator()
    if (uiState.movingStatusLoaded) {

      uiState.trackPlaybackPoint?.let {
            Row(modifier = Modifier
              .background(ThemeColors.current.surface)
            ) {
              // Both cells take weight 1f, so the width splits evenly, and the 1dp end padding
              // leaves a thin gap between speed and mileage.
              renderSpeed(uiState, Modifier.weight(1f).padding(end = 1.dp))
              renderMileage(uiState, Modifier.weight(1f))
            }
            ProgressIndicator()
            renderAddress(uiState)
            ProgressIndicator()
            SensorExpansionPanel(uiState,
              handleUiEvent = handleUiEvent)
            ProgressIndicator()
            renderParameterPanel(uiState,
              handleUiEvent = handleUiEvent)
      }
    } else {
      Box(modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.padding(Dimens.padding))
      }
    }
  }

}

@Composable
private fun renderAddress(state: TrackPlayerUiState, modifier: Modifier = Modifier) {
 val position =  state.trackPlaybackPoint
  // toInt truncates toward zero, so any coordinate strictly between -1 and 1 counts as zero. For
  // example, latitude 0.7 with longitude -0.4 hides the address, the same test renderUnit uses for
  // its private-mode icon.
  val numberIsZero = position?.position?.let {
    (it.latitude.toInt() == 0) && (it.longitude.toInt() == 0)
  } == true
  val address = position?.address

  // maxLines 2 lets a long address wrap once before it is cut off.
  ActionType(title = stringResource(R.string.address),
      value = if (numberIsZero || address.isNullOrEmpty()) {
        stringResource(R.string.not_available)
      } else {
          address
      },
    modifier = modifier,
    maxLines = 2)
}

@Composable
private fun renderMileage(state: TrackPlayerUiState, modifier: Modifier = Modifier) {
    // formatMileage gets the unit's measure system, and a null result from it shows not_available
    // instead.
    ActionType(
        title = stringResource(R.string.mileage),
        value = ActionsHelper.formatMileage(LocalContext.current,
            state.trackInfo?.mileageInKm,
            state.unit?.measureSystem
        ) ?: stringResource(R.string.not_available),
      modifier = modifier)
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun renderParameterPanel(state: TrackPlayerUiState, modifier: Modifier = Modifier,
                                 handleUiEvent: (PlayerUiEvent) -> Unit) {
 // Expansion is not held locally: toggling sends ToggleParameters, and the panel redraws only when
 // the caller updates parametersExpanded.
 val showDetails = state.trackCardConfiguration.parametersExpanded
  AppExpansionPanel.render(
      title = stringResource(id = R.string.message_params),
      expanded = showDetails, modifier = modifier,
      onStateChange = { handleUiEvent(PlayerUiEvent.ToggleParameters) },
  ) {
      // The map entries become pairs so that repeat can reach each parameter by position; their
      // order follows the map's iteration order.
      val parsedParams = state.trackPlaybackPoint?.parameters?.map {
          it.key to it.value
      }

    if(parsedParams.isNullOrEmpty()) {
      renderNotAvailable()
    } else {
      // index counts cells from 1, so odd cells sit in the left column and even cells in the
      // right, since each cell takes half the width.
      var index = 0
      val parametersSize = parsedParams.size
      ///handle when the size are even
      val evenParams = parametersSize % 2 == 0

      Column {
        ProgressIndicator()
        FlowRow {
          repeat(parsedParams.size) {
           ++index
            // The right-hand cell drops its end padding. The bottom padding, dividerLast, is 0
            // only for cells on the final row. With 4 parameters, cells 3 and 4 get 0 and cells 1
            // and 2 get 1dp; with 5 parameters, only cell 5 gets 0 and cell 4 keeps 1dp because
            // cell 5 sits below it.
            val lastRow = index % 2 == 0

            ///handle bottom thickness
              val dividerLast = if(evenParams &&(
                  (index == parametersSize) ||(index == parametersSize - 1)
                    )) 0f else if(evenParams) 1f else if (index != parametersSize) 1f else 0f

            // fillMaxWidth(0.5f) is what makes FlowRow place exactly two cells per line.
            Box(
                    modifier = Modifier
                            .fillMaxWidth(0.5f)
                            .background(ThemeColors.current.surface)
                          .padding(end =  if (lastRow)
                            0.dp else 1.dp, bottom = dividerLast.dp
                          )) {
                    ActionType(
                            title = parsedParams[it].first,
                            value = parsedParams[it].second.ifEmpty {
                              stringResource(R.string.not_available)
                            }
                    )
                }
            }
        }
        ProgressIndicator()
      }
    }
  }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
public fun SensorExpansionPanel(uiState: TrackPlayerUiState,
                                modifier: Modifier = Modifier,
                                handleUiEvent: (PlayerUiEvent) -> Unit) {
  // Expansion works the same way as the parameter panel, except that the event sent is
  // ToggleSensors and the flag read is sensorsExpanded.
  AppExpansionPanel.render(title = stringResource(id = R.string.sensors),
      expanded = uiState.trackCardConfiguration.sensorsExpanded,
      modifier = modifier,
      onStateChange = { handleUiEvent(PlayerUiEvent.ToggleSensors) }) {
    val sensors = uiState.trackPlaybackPoint?.sensors
    if ((sensors == null) || sensors.isEmpty()) {
      renderNotAvailable()
    } else {
      // The sensor grid uses the same 1-based index and column rule as the parameter panel.
      var index = 0
      val sensorsSize = sensors.size
      val evenParams = sensorsSize % 2 == 0
      Column {
        ProgressIndicator()
        FlowRow {
          sensors.forEach {
            ++index
            val lastRow = index % 2 == 0
            // This condition gives the same result as the parameter panel's: an even count zeroes
            // the last two cells and an odd count zeroes only the last. For example, with 3
            // sensors only cell 3 loses its bottom padding.
            val dividerLast = if((evenParams && (
                    (index == sensorsSize) ||
                        (index == sensorsSize - 1)
                    )) || (!evenParams && (index == sensorsSize))) 0f else 1f
            Box(modifier = Modifier
              .fillMaxWidth(0.5f)
              .background(ThemeColors.current.surface)
              .padding(end =  if (lastRow) 0.dp else 1.dp,
                bottom = dividerLast.dp
              )) {
              // Each entry's value is a pair whose first element becomes the title and whose
              // second becomes the displayed value. The map key itself is not shown.
              ActionType(title = it.value.first,
                  value = it.value.second.ifEmpty {
                    stringResource(R.string.not_available)
                  }
              )
            }
          }
        }
      }
    }
  }
}

@Composable
private fun renderNotAvailable(modifier: Modifier = Modifier) {
  Column(modifier = modifier) {
    ProgressIndicator()
    Box(modifier = Modifier
            .fillMaxWidth()
            .background(ThemeColors.current.background),
        contentAlignment = Alignment.CenterStart) {
      Text(
        stringResource(R.string.not_available), modifier = Modifier.padding(Dimens.padding),
        color = ThemeColors.current.textColor,
        fontSize = Dimens.textSize,
        fontWeight = FontWeight.Light,
        lineHeight = 16.sp,
        maxLines = 2,
      )
    }
  }
}

@Composable
private fun renderSpeed(state: TrackPlayerUiState, modifier: Modifier = Modifier) {
    // formatSpeed reads the playback point's speed and the unit's measure system, and a null
    // result shows not_available.
    ActionType(title = stringResource(R.string.speed), value =
    ActionsHelper.formatSpeed(LocalContext.current,
        state.trackPlaybackPoint?.position?.speed, state.unit?.measureSystem
    ) ?: stringResource(R.string.not_available), modifier = modifier,
        icon = {
            Box(modifier = Modifier
                .size(18.dp)
                .background(
                    Color(
                        AndroidColor.parseColor(
                            "#${state.speedColorInHex ?: "80E0ED"}"
                        )
                    ), shape = CircleShape
                ))
        })
}

@Composable
private fun renderUnit(state: TrackPlayerUiState, modifier: Modifier = Modifier) {
    // The unit name falls back to not_available when the unit or its name is null.
    ActionType(title = stringResource(R.string.reports_object),
        value = state.unit?.name ?: stringResource(R.string.not_available),
      modifier = modifier, icon =  {

        Row(verticalAlignment = Alignment.CenterVertically) {
          // Zero coordinates mark a position in private mode
          if (state.trackPlaybackPoint?.position?.let {
                (it.latitude.toInt() == 0) && (it.longitude.toInt() == 0)
              } == true) {
            // This icon appears only when both coordinates truncate to zero, and the divider
            // spaces it from the unit icon.
            Icon(
              painter = painterResource(R.drawable.ic_private_mode),
              contentDescription = "",
              tint = ThemeColors.current.primary,
            )
            HorizontalDivider(width = Dimens.dividerThickness)
          }

            // apply runs only when iconUrl is non-null, so units without an icon show just the
            // private-mode marker or nothing.
            state.unit?.iconUrl?.apply {
              IconImage(iconUrl = this,
                  size = 36)
            }
        }
    })
}
