/*
 * Shows a four-page swipeable tutorial for track features, each page pairing a title and a looping
 * Lottie animation with a description shown below the pager. The tutorialPages list drives
 * everything: TrackTutorialScreen hosts the pager, the page-indicator dots and a bottom bar, and
 * hands each pager page to showTrackTutorialPage, which reads the same list by index. What each
 * button leads to is left to the caller through three callbacks. Skip reports the page the user
 * left from. Next reports the page about to be shown and then animates the pager there. On the
 * last page, Next is replaced by a button that calls onStartWork.
 */
package track.promo

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.rastreasul.rastreasul.R
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import app.ui.spacer.VerticalSpacer
import app.ui.theme.AppTheme
import app.ui.theme.Dimens
import app.ui.theme.bodyTextSize
import app.ui.theme.cardCornerRadius
import app.ui.theme.dotSpacing
import app.ui.theme.masterDetailBorder
import app.ui.theme.verticalSpacing
import kotlinx.coroutines.launch

/**
 * Order matters here: an entry's position is the index used by the pager, the dots, the
 * description and the callbacks. The last entry is the one whose bottom-bar button becomes Start
 * work. Entries hold only resource ids, so texts resolve in the current locale at composition
 * time.
 */
private val tutorialPages =
    listOf(
        TrackTutorialPage(
            title = R.string.speed_based_track_coloring,
            description = R.string.speed_based_track_coloring_hint,
            animation = R.raw.track_tutorial_1,
        ),
        TrackTutorialPage(
            title = R.string.timeline_navigation,
            description = R.string.timeline_navigation_hint,
            animation = R.raw.track_tutorial_2,
        ),
        TrackTutorialPage(
            title = R.string.sensor_and_parameter_values,
            description = R.string.sensor_and_parameter_values_hint,
            animation = R.raw.track_tutorial_3,
        ),
        TrackTutorialPage(
            title = R.string.event_grouping,
            description = R.string.event_grouping_hint,
            animation = R.raw.track_tutorial_4,
        ),
    )

/**
 * Hosts the tutorial; callers receive zero-based page indices and decide where each button leads.
 */
@Composable
fun TrackTutorialScreen(
    onSkipAll: (currentPage: Int) -> Unit,
    onNextPage: (currentPage: Int) -> Unit,
    onStartWork: () -> Unit,
) {
    val scaffoldState = rememberScaffoldState()
    // The page count is fixed at 4 rather than read from tutorialPages, so it must equal the list
    // size. The dots use this count, while the Next/Start switch uses tutorialPages.lastIndex and
    // the description indexes the list with currentPage.
    val pagerState = rememberPagerState { 4 }
    // Needed because animateScrollToPage suspends and a click handler cannot call it directly; the
    // scope is tied to this composable and is cancelled when it leaves composition.
    val scope = rememberCoroutineScope()
    Scaffold(
        scaffoldState = scaffoldState,
        bottomBar = {
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(64.dp),
            ) {
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(start = masterDetailBorder, end = masterDetailBorder),
                ) {
                    // Skip is offered on every page, including the last, and reports the page
                    // showing when it was pressed, e.g. 2 if the user skips from the third page.
                    TextButton(
                        onClick = { onSkipAll(pagerState.currentPage) },
                        modifier = Modifier.height(32.dp),
                    ) {
                        Text(text = stringResource(R.string.skip))
                    }
                    // The weighted spacer pushes the Next or Start work button to the far end of
                    // the row.
                    Spacer(modifier = Modifier.weight(1f))
                    // Pages 0 to 2 show Next, and page 3 (tutorialPages.lastIndex) shows Start
                    // work instead, so currentPage + 1 below never goes past the last page.
                    if (pagerState.currentPage != tutorialPages.lastIndex) {
                        // The callback fires before the scroll starts and receives the target
                        // page, so from page 0 onNextPage gets 1 while the pager still shows 0.
                        Button(
                            onClick = {
                                onNextPage(pagerState.currentPage + 1)
                                scope.launch {
                                    // Moves one page at constant speed over 300 ms; the target is
                                    // computed from currentPage again inside the coroutine.
                                    pagerState.animateScrollToPage(
                                        pagerState.currentPage + 1,
                                        animationSpec =
                                            tween(
                                                durationMillis = 300,
                                                easing = LinearEasing,
                                            ),
                                    )
                                }
                            },
                            modifier = Modifier.height(32.dp),
                            shape = RoundedCornerShape(cardCornerRadius),
                            contentPadding =
                                PaddingValues(
                                    start = masterDetailBorder,
                                    end = masterDetailBorder,
                                ),
                        ) {
                            Text(text = stringResource(R.string.next))
                        }
                    } else {
                        // On the last page the button ends the tutorial; no index is passed, since
                        // it can only be pressed on page 3.
                        Button(
                            onClick = { onStartWork() },
                            modifier = Modifier.height(32.dp),
                            shape = RoundedCornerShape(cardCornerRadius),
                            contentPadding =
                                PaddingValues(
                                    start = masterDetailBorder,
                                    end = masterDetailBorder,
                                ),
                        ) {
                            Text(text = stringResource(R.string.start_work))
                        }
                    }
                }
            }
        },
        backgroundColor = AppTheme.colors.surface,
    ) { paddingValues ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(masterDetailBorder)
                    .verticalScroll(rememberScrollState()),
        ) {
            // Each pager page is composed by showTrackTutorialPage. The surrounding column scrolls
            // vertically, so on short screens the animation, dots and description can all still be
            // reached.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth(),
            ) { page ->
                showTrackTutorialPage(page = page)
            }
            VerticalSpacer(height = verticalSpacing)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
            ) {
                // One dot per pager page, each 9 dp with dotSpacing on both sides. The current
                // page's dot is drawn as a ring, the others as filled dots.
                repeat(pagerState.pageCount) { index ->
                    Box(
                        modifier = Modifier.padding(start = dotSpacing, end = dotSpacing),
                    ) {
                        if (pagerState.currentPage == index) {
                            // The current page's dot is a white circle with a 2 dp primary-colour
                            // ring.
                            Box(
                                modifier =
                                    Modifier
                                        .size(9.dp)
                                        .border(
                                            width = 2.dp,
                                            color = AppTheme.colors.primary,
                                            shape = CircleShape,
                                        ).background(
                                            color = Color.White,
                                            shape = CircleShape,
                                        ),
                            )
                        } else {
                            // Dots for the other pages are filled solid in the primary colour.
                            Box(
                                modifier =
                                    Modifier
                                        .size(9.dp)
                                        .background(
                                            color = AppTheme.colors.primary,
                                            shape = CircleShape,
                                        ),
                            )
                        }
                    }
                }
            }
            VerticalSpacer(height = verticalSpacing)
            // The description sits outside the pager and follows pagerState.currentPage, so it
            // does not slide with the pages; its text switches when the pager's current page
            // changes.
            Text(
                text = stringResource(tutorialPages[pagerState.currentPage].description),
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 12.dp),
                color = AppTheme.colors.textPrimary,
                fontSize = bodyTextSize,
                fontWeight = FontWeight.Normal,
                lineHeight = 20.sp,
            )
        }
    }
}

/**
 * Renders one pager page: a centred bold title, a spacer, then the page's animation looping
 * forever. page must be a valid index into tutorialPages, or the list lookup throws.
 */
@Composable
internal fun showTrackTutorialPage(
    page: Int,
    modifier: Modifier = Modifier,
) {
    val tutorial = tutorialPages[page]
    // rememberLottieComposition loads the raw resource asynchronously and yields null until it is
    // parsed; the sized animation box keeps its space in the meantime.
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(tutorial.animation))
    // screenHeightDp is the whole screen height in dp, not the space left in this column. For
    // example, 720 dp gives a 300 dp animation and 800 dp gives 420 dp.
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    Column(modifier = modifier) {
        // The full-width box lets TextAlign.Center centre the title across the whole page.
        Box(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = stringResource(tutorial.title),
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp, bottom = 12.dp),
                color = AppTheme.colors.textPrimary,
                fontSize = Dimens.titleTextSize,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp,
            )
        }
        VerticalSpacer(height = verticalSpacing)
        Box(modifier = Modifier.fillMaxWidth()) {
            LottieAnimation(
                composition = composition,
                // Screens too short for 420 dp beside the title, dots, description and the 64 dp
                // Skip/Next bar (about 340 dp) get a smaller animation
                modifier =
                    Modifier
                        .width(360.dp)
                        .height(if (screenHeight < 760.dp) 300.dp else 420.dp),
                iterations = LottieConstants.IterateForever,
            )
        }
    }
}
