/*
 * Built by its Builder from an AppGraph, an activity module and a navigation module, and
 * registered on the app graph when built. Each method constructs its object on the spot from the
 * app graph's shared stores, repositories, subscriber and publisher, usually wrapped in fresh use
 * cases. Apart from the lazy-backed ones and the navigator accessors, every call returns a new
 * instance. The navigator and shareHelper are fetched from the navigation module once, at
 * construction, and every object given them receives those same instances. The inject methods
 * instead fill properties on a controller, view or screen handed in.
 */
package app.di

import app.usecase.CanCreateGeoFencesNotificationUseCase
import app.usecase.GetGeoFences
import app.usecase.AddNewUnits
import app.monitoring.AddUnitsIfEmpty
import app.usecase.ClearNewUnits
import app.geofence.usecase.CopyGeoFenceUseCase
import app.geofence.usecase.CreateGeoFenceUseCase
import app.usecase.GetCurrentResourceMeasureUseCase
import app.geofence.usecase.GetGeofenceGroupsUseCase
import app.usecase.GetGroupedUnitsWithState
import app.usecase.GetResourceMeasureUseCase
import app.usecase.GetUnits
import app.cardpromo.HidePromoForCustomizableUnitCard
import app.promo.HidePromoForIcons
import app.promo.HidePromoForMonitoringListSwipe
import app.session.IsHostingMonitoringMode
import app.cardpromo.IsPromoForCustomizableUnitCardRequired
import app.promo.IsPromoForIconsRequired
import app.promo.IsPromoForMonitoringListSwipeRequired
import app.reports.IsReportExecuting
import app.monitor.MonitorPresenterImpl
import app.monitoring.NewItemsAvailability
import app.promo.PromoPreferences
import app.cardpromo.SkipPromoForCustomizableUnitCard
import app.units3.UnitPresenterImpl
import app.geofence.usecase.UpdateGeoFenceUseCase
import app.usecase.UpdateMonitoringGroups
import app.usecase.UpdateMonitoringUnits
import app.session.UpdateSessionItems
import android.app.Activity
import app.accountsui.AccountsController
import app.blocking.GetBlockDateUseCase
import app.blocking.GetBlockedUserInfoUseCase
import app.bralavia.BralaViaViewModel
import app.bralavia.InfoSectionController
import app.commands.CommandsPresenter
import app.dashboard.DashboardPresenter
import app.dashboard.geofences.GeoFenceListPresenter
import app.dashboard.geofences.GeoFenceListPresenterImpl
import app.dashboard.usecase.GetDashboardGeoFences
import app.device.DeviceInfo
import app.di2.ActivityModule
import app.di2.NavigationModule
import app.dialogs.BindingPresenter
import app.dialogs.ReportsPresenter
import app.tracking.MapPresenter
import app.tracking.MapPresenter2
import app.tracks.usecase.ClearTracksTask
import app.usecase.ClearGeoFencesUseCase
import app.usecase.ForceClusteringUseCase
import app.usecase.UpdateGeoFencesLayerUseCase
import location.GetLocationUseCase
import location.ListenLocationUseCase
import app.geofence.usecase.ChangeGeoFenceVisibilityUseCase
import app.geofence.usecase.DeleteGeoFenceUseCase
import app.geofence.usecase.CreateGeoFencesGroupUseCase
import app.geofence.usecase.DeleteGeoFencesGroupUseCase
import app.geofence.usecase.GetGeoFenceGroupListUseCase
import app.geofence.usecase.GetGeoFenceListUseCase
import app.geofence.usecase.LoadGeoFenceDetailsUseCase
import app.usecases.LoadVideoTask
import app.videofiles.ReportHostImpl
import ui.GeoFenceGroupsPresenter
import app.command.GetAvailableCommandsUseCase
import app.command.SendCommandUseCase
import app.streaming.VideoMapPresenter2
import app.unitcard.GetUnitCardSensors
import app.units4.UnitsMapPresenter
import app.usecase.GetReportsSettings
import app.usecase.IsNeedToShowInfoTooltipUseCase
import app.usecase.LoadHistoryEvents
import app.usecase.LoadTrack
import app.usecase.PrepareUnitInfoUseCase
import app.usecase.SetDoNotShowInfoTooltipUseCase
import app.usecases.GetParametersUseCase
import app.usecases.GetUnitStreamsSettingsUseCase
import app.usecases.SaveUnitStreamsSettingsUseCase
import app.usecases.DeleteVideoUseCase
import app.usecases.SaveUnitStreamsSettingsByTimestampUseCase
import app.usecases.GetUnitStreamsSettingsByTimestampUseCase
import app.videofiles.VideoStreamsPresenterImpl
import app.usecases.GetVideoStreamUseCase
import app.usecases.SaveVideoSettingsTask
import app.video.UnitVideoFragment
import app.video.VideoUnitPresenter as UnitVideoPresenter
import com.jalberix.bravaro.presentation.notifications.alarm.AlarmNotificationViewModel
import com.jalberix.bravaro.presentation.notifications.geofence.NorvaLixViewModel
import com.jalberix.bravaro.presentation.notifications.parameter.ParameterSelectionViewModel
import com.jalberix.bravaro.presentation.notifications.speed.SpeedNotificationViewModel
import geofence.NotificationTemplatesPresenter
import interactor.CanCrudGeoFences
import interactor.GetGeoFencesTab
import interactor.SetGeoFencesTab
import norvalix.NorvaLixStateHolder
import notification.NotificationPresenter
import notifications.NotificationsPresenterImpl
import notifications2.NotificationHistoryPresenter
import viewmodel.UnitCardConfigurationViewModel
import app.dialogs.ReportSharePresenter
import app.video.VideoTimelinePresenter
import app.videofiles2.VideoFilesPresenterImpl
import app.usecases.SaveVideoFilesTask
import app.usecases.SendVideoCommandUseCase
import ui.Filters
import app.dialogs.TemplatesPresenter
import app.eventlist.UnitHistoryPresenter
import app.eventlog.EventLogController
import app.geofence.presenter.DescriptionPresenterImpl
import app.geofence.presenter.GeoFenceDetailsPresenter
import app.geofences.GeoFencesFragment
import app.geofences.GeoFencesPresenter
import app.geofencesui.GeofencesUiPresenter
import app.geofencetools.GeofenceHelper
import app.groups.GroupsPresenter2
import app.history.HistoryViewModel
import app.infosectionlist.BralaViaStateHolder
import app.login.LoginActivity
import app.login.SignInUseCase
import app.login.accounts.AccountListViewModel
import app.loginui.LoginScreen
import app.map.MapHelper
import app.messages.MessagesViewModel
import app.notification.detail.NotificationDetailViewState
import app.notification.filter.ParametersViewModel
import app.notifications.CheckPushNotifications
import app.notifications.NotificationHelper
import app.notifications.RegisterPushNotifications
import app.notifications.UnregisterPushNotifications
import app.notifications.UpdateFcmPushToken
import app.notifications.UpdateHuaweiPushToken
import app.notifications.UpdatePushNotifications
import app.playback.PlayerState
import app.playback.TripleHolder
import app.presentation.root.RootPresenter
import app.presentation.unitcard.UnitCardConfigurationController
import app.sensors.SensorsPresenter
import app.settings2.SettingsViewModel
import app.streaming.VideoMapPresenter
import app.tracking.TrackingPresenter
import app.tracking.TrackingSettingsViewModel
import app.tracking.TrackingStateHolder
import app.tracking.TrackingViewModel
import app.trackplayer.TrackPlayerController
import app.trackplayer.TrackPlayerEventsLoader
import app.trackplayer.TrackPlayerViewModel
import app.tracks.usecase.PositionLoader
import app.tracks.usecase.TrackPointsLoader
import app.tracks.usecase.UnitEventsLoader
import app.tracks.usecase.UnitLatestTimeLoader
import app.util.TimeFormatter
import app.tracks.usecase.ReportTracksLoader
import app.tracks.usecase.TracksInfoLoader
import app.tutorial.TrackTutorialPresenter
import app.ui2.UpdateDialogPresenter
import app.unit.info.UnitInfoPresenter
import app.unitcard.GetUnitCardConfiguration
import app.unitcard.SaveUnitCardConfiguration
import app.unitcard.UnitsSettingsPresenter
import app.unitedit.UnitEditController
import app.units3.MonitoringListPresenter
import app.unitsadapter.UnitsAdapterFactory
import app.usecase.AnalyticsPostEvent
import app.usecase.AnalyticsTrackScreen
import app.usecase.ApplyAppSettings
import app.usecase.ArePushNotificationsEnabledByUser
import app.usecase.EnablePushNotificationsByUser
import app.usecase.GetAddresses
import app.usecase.GetAllUnits
import app.usecase.GetBralaViaUseCase
import app.usecase.GetServerTimeUseCase
import app.usecase.GetUnitUseCase
import app.usecase.GetVideoUnitForMapUseCase
import app.usecase.IsLocalVersionLowerThan2204
import app.usecase.ItemCountUseCase
import app.usecase.LastParametersUseCase
import app.usecase.LoadSettings
import app.usecase.LoadSimpleUnitsUseCase
import app.usecase.LoadUnitGroupsUseCase
import app.usecase.LoadUnitsUseCase
import app.usecase.LoadUser
import app.usecase.ReverseGeocodeUseCase
import app.usecase.SetBralaViaUseCase
import app.usecase.geofences.GetGeoFencesGroupsUseCase
import app.usecase.geofences.GetGeoFencesUseCase
import app.usecase.reports.CheckReportUseCase
import app.usecase.reports.GenerateReportUseCase
import app.usecase.reports.GetItemsForReportsUseCase
import app.usecase.reports.GetReportExecutionPropertiesUseCase
import app.usecase.reports.GetReportUseCase
import app.usecase.reports.GetTemplatesUseCase
import app.usecase.reports.GetUnitsForBindingsUseCase
import app.usecase.reports.SaveReportExecutionPropertiesUseCase
import app.usecase.units.GetGroupsAndUnitsUseCase
import app.usecases.FilterWelmeRixTask
import app.usecases.GetPositionUseCase
import app.usecases.UpdateGeoFenceDescriptionUseCase
import app.usecases.UpdateGeoFencesGroupDescriptionUseCase
import app.videofiles.VideoPlayerPresenter
import app.videofiles.VideoUnitPresenter
import app.videomap.VideoMapStateHolder
import app.visibility.VisibilityView
import app.visibility.VisibilityViewModel
import app.settings.AppSettingsDelegate
import app.usecase.ServiceModule
import properties.UpdateUnitProperties
import unitedit.UnitEditViewModel
import app.welmerix.WelmeRixStateHolder
import auth.AddAccount
import auth.GetAccountList
import auth.GetAccountToken
import auth.Logout
import auth.RemoveAccount
import auth.SaveSession
import auth.SetActiveAccount
import com.jalberix.bravaro.presentation.support.views.AddressTextView
import geofence.actions.BooleanUpdateAction
import geofence.actions.IntegerUpdateAction
import migration.MigrateSettingsUseCase
import notifications.GetUnreadNotifications
import password.ChangePasswordUseCase
import passwordchange.PasswordChangeViewModel
import presentation.mapsettings.MapSettingsController
import presentation.mapsettings.MapSettingsViewModel
import settings.navigationbar.NavigationBarSettingsViewModel
import support.GetFeedbackInfoUseCase
import track.TrackController
import track.TrackSetupViewModel
import track.promo.TrackTutorialController
import ui.UiHelper
import unitcard.viewmodel.UnitCardViewModel
import unitselection.AppUnitSelectionViewModel
import unitselection.SimpleUnitSelectionViewModel
import unitselection.UnitGroupSelectionViewModel
import usecase.CheckAccountExpirationUseCase
import usecase.CheckRateMeDialogUseCase
import usecase.CheckSurveyDialogUseCase
import usecase.CheckWhatsNewUseCase
import usecase.GetLaterCountUseCase
import usecase.GetSurveyLaterCountUseCase
import usecase.IfDeviceRootedSendAnalyticsEventUseCase
import usecase.IsFirstStartUseCase
import usecase.LoadNavigationMenuItemsUseCase
import usecase.NotificationsTabEnabledUseCase
import usecase.SaveNavigationMenuItemsUseCase
import usecase.SaveSettings
import usecase.SetAccountExpirationAlertShownDateUseCase
import usecase.SetIsFirstStartUseCase
import usecase.SetNeverShowRateDialogUseCase
import usecase.SetNeverShowSurveyDialogUseCase
import usecase.SetRateLaterDateUseCase
import usecase.SetSurveyLaterDateUseCase
import usecase.StartPreferences
import welmerix.WelmeRixPresenterImpl

/**
 * The component of one MainActivity: the activity, its Navigator and ShareHelper (the modules it
 * was built with), and every presenter, view model and use case that its screens ask for, built
 * from the app component's stores and repositories. State holders are kept once per activity.
 */
class ActivityGraph(
    private val app: AppGraph,
    private val activityModule: ActivityModule,
    navigationModule: NavigationModule
) : AppComponent {

    /**
     * A getter, not a stored value: every read asks activityModule again, and accountRepository
     * reads it on each of its calls.
     */
    private val activity: Activity get() = activityModule.provideActivity()
    /**
     * Fetched once and given the app's sessionLocal and unitRepository during construction, before
     * any presenter below can receive it, because those two are set as properties rather than
     * passed to a constructor.
     */
    private val navigator = navigationModule.provideNavigationManager().also { it.sessionLocal = app.sessionLocal; it.unitRepository = app.unitRepository }
    /**
     * Fetched once; every presenter and view model in this graph that takes shareHelper gets this
     * instance.
     */
    private val shareHelper = navigationModule.provideIntentManager()

    /**
     * Asks activityModule for a repository bound to the activity on every call;
     * accountListViewModel calls it six times, once for each account use case it builds.
     */
    private fun accountRepository() = activityModule.provideAccountRepository(activity)

    /**
     * Built with no arguments, so nothing from the app graph reaches it here.
     */
    override fun dashboardPresenter() = DashboardPresenter()

    /**
     * Each loader gets only the repositories it combines: ReportTracksLoader takes track, unit and
     * report data, while TracksInfoLoader reads the track repository alone; unitRepository is also
     * passed unwrapped as the last argument.
     */
    override fun trackSetupViewModel() = TrackSetupViewModel(
            app.application,
            GetServerTimeUseCase(app.appPreferences),
            IsLocalVersionLowerThan2204(app.sessionLocal),
            AnalyticsPostEvent(app.analyticsTracker),
            app.appPreferences,
            GetAllUnits(app.unitRepository),
            ReportTracksLoader(app.trackRepository, app.unitRepository, app.reportRepository),
            TracksInfoLoader(app.trackRepository),
            GetUnitUseCase(app.unitRepository),
            app.publisher,
            app.unitRepository
        )

    /**
     * Gets the shared shareHelper plus two analytics use cases over one tracker, one posting
     * events and one tracking screens.
     */
    override fun notificationsPresenter() = NotificationsPresenterImpl(
            shareHelper,
            AnalyticsPostEvent(app.analyticsTracker),
            AnalyticsTrackScreen(app.analyticsTracker)
        )

    /**
     * PrepareUnitInfoUseCase takes five stores, and the tooltip check and its do-not-show setter
     * are built over the same appSettingsLocal.
     */
    override fun unitInfoPresenter() = UnitInfoPresenter(
            app.subscriber,
            GetUnitUseCase(app.unitRepository),
            PrepareUnitInfoUseCase(app.unitRepository, app.appPreferences, app.batchRemote, app.unitStore, app.sessionLocal),
            AnalyticsPostEvent(app.analyticsTracker),
            SetBralaViaUseCase(app.appPreferences),
            IsNeedToShowInfoTooltipUseCase(app.appSettingsLocal),
            SetDoNotShowInfoTooltipUseCase(app.appSettingsLocal)
        )

    /**
     * Built fresh on each call; separate instances get the same app-wide sessionLocal and
     * subscriber.
     */
    override fun videoMapPresenter() = VideoMapPresenter(GetVideoUnitForMapUseCase(app.appPreferences), app.sessionLocal, app.subscriber)

    /**
     * Returns the app.videofiles VideoUnitPresenter built exactly as videoUnitPresenter builds it;
     * changing the wiring in one without the other makes the two entry points differ.
     */
    override fun videoFilesPresenter() = VideoUnitPresenter(
            GetVideoUnitForMapUseCase(app.appPreferences),
            app.sessionLocal,
            GetPositionUseCase(app.unitRepository),
            app.subscriber
        )

    /**
     * Loading and saving menu items share appPreferences; only the save use case also gets
     * app.publisher.
     */
    override fun navigationBarSettingsViewModel() = NavigationBarSettingsViewModel(LoadNavigationMenuItemsUseCase(app.appPreferences), SaveNavigationMenuItemsUseCase(app.appPreferences, app.publisher))

    /**
     * Like several presenters and view models below, this one takes no constructor arguments, so
     * this graph hands it nothing.
     */
    override fun trackingPresenter() = TrackingPresenter()

    /**
     * Lazy: the module builds the handler on the first request, and this graph returns that same
     * handler afterwards.
     */
    private val unitsEventHandler by lazy {
        activityModule.provideUnitsEventHandler(app.subscriber, GetAllUnits(app.unitRepository), LoadSettings(app.sessionLocal))
    }
    /**
     * Every caller in this graph shares the one handler built from the subscriber, GetAllUnits and
     * LoadSettings.
     */
    override fun unitsEventHandler() = unitsEventHandler

    /**
     * Thirteen arguments in constructor order, with navigator first and CopyGeoFenceUseCase last;
     * most geofence use cases go through geoFenceRepository, while visibility changes go through
     * geoFenceLocal together with the publisher.
     */
    override fun geoFenceDetailsPresenter() = GeoFenceDetailsPresenter(navigator, LoadGeoFenceDetailsUseCase(app.geoFenceRepository), GetGeofenceGroupsUseCase(app.geoFenceRepository), UpdateGeoFenceUseCase(app.geoFenceRepository), CreateGeoFenceUseCase(app.geoFenceRepository, app.sessionLocal), ReverseGeocodeUseCase(app.addressResolver), GetResourceMeasureUseCase(app.httpClient, app.sessionLocal), GetCurrentResourceMeasureUseCase(app.sessionLocal), ChangeGeoFenceVisibilityUseCase(app.geoFenceLocal, app.publisher), AnalyticsPostEvent(app.analyticsTracker), AnalyticsTrackScreen(app.analyticsTracker), app.subscriber, CopyGeoFenceUseCase(app.geoFenceRepository))

    /**
     * Both notification view models here read app.notificationRepository; this one also gets
     * geoFenceLocal.
     */
    override fun norvaLixViewModel() = NorvaLixViewModel(app.notificationRepository, app.geoFenceLocal)

    override fun alarmNotificationViewModel() = AlarmNotificationViewModel(app.notificationRepository)

    /**
     * The tab getter and setter are built over the same geoFencesTabStore.
     */
    override fun geoFencesPresenter() = GeoFencesPresenter(
            CanCrudGeoFences(app.geoFenceRepository, app.sessionLocal),
            GetGeoFencesTab(app.geoFencesTabStore),
            SetGeoFencesTab(app.geoFencesTabStore),
            AnalyticsPostEvent(app.analyticsTracker),
            app.subscriber
        )

    /**
     * The list is read from geoFenceLocal, while deletion and detail loading go through
     * geoFenceRepository.
     */
    override fun geofencesUiPresenter() = GeofencesUiPresenter(
            GetGeoFenceListUseCase(app.geoFenceLocal),
            CanCrudGeoFences(app.geoFenceRepository, app.sessionLocal),
            ChangeGeoFenceVisibilityUseCase(app.geoFenceLocal, app.publisher),
            DeleteGeoFenceUseCase(app.geoFenceRepository),
            LoadGeoFenceDetailsUseCase(app.geoFenceRepository),
            navigator,
            AnalyticsPostEvent(app.analyticsTracker),
            app.subscriber
        )

    /**
     * LoadVideoTask combines the video and unit repositories with preferences, and the server time
     * use case reads the same appPreferences.
     */
    override fun reportHost() = ReportHostImpl(
            GetServerTimeUseCase(app.appPreferences),
            LoadVideoTask(app.videoRepository, app.unitRepository, app.appPreferences),
            navigator,
            app.subscriber
        )

    /**
     * Each selection view model gets one loader over unitRepository; appUnitSelectionViewModel and
     * unitGroupSelectionViewModel follow the same pattern with other loaders.
     */
    override fun simpleUnitSelectionViewModel() = SimpleUnitSelectionViewModel(LoadSimpleUnitsUseCase(app.unitRepository))

    /**
     * Returns the same navigator every presenter here receives, not a new one.
     */
    override fun uiNavigator() = navigator

    override fun trackingViewModel() = TrackingViewModel()

    override fun appUnitSelectionViewModel() = AppUnitSelectionViewModel(LoadUnitsUseCase(app.unitRepository))

    /**
     * BooleanUpdateAction and IntegerUpdateAction are built over the same appPreferences and
     * userMessageRepository.
     */
    override fun messagesViewModel() = MessagesViewModel(
            BooleanUpdateAction(app.appPreferences, app.userMessageRepository),
            GetServerTimeUseCase(app.appPreferences),
            IntegerUpdateAction(app.appPreferences, app.userMessageRepository),
            app.subscriber
        )

    /**
     * Listing and sending commands both go through app.trackDataSource; only listing also needs
     * the unit repository.
     */
    override fun commandsPresenter() = CommandsPresenter(
            GetAvailableCommandsUseCase(app.trackDataSource, app.unitRepository),
            SendCommandUseCase(app.trackDataSource)
        )

    /**
     * Lazy and kept for this graph's lifetime, so every caller of trackingStateHolder in one graph
     * shares one holder, and a new graph starts with a new one.
     */
    private val trackingStateHolderInstance by lazy { TrackingStateHolder() }
    override fun trackingStateHolder() = trackingStateHolderInstance

    override fun unitGroupSelectionViewModel() = UnitGroupSelectionViewModel(LoadUnitGroupsUseCase(app.unitRepository))

    override fun videoPlayerPresenter() = VideoPlayerPresenter()

    override fun sensorsPresenter() = SensorsPresenter()

    /**
     * Reads and saves the card configuration through two use cases over the same appPreferences,
     * which is also passed on its own as the last argument.
     */
    override fun unitCardViewModel() = UnitCardViewModel(
            GetUnitCardConfiguration(app.appPreferences),
            SaveUnitCardConfiguration(app.appPreferences),
            LoadSettings(app.sessionLocal),
            GetAddresses(app.addressResolver),
            GetGeoFences(app.geoFenceLocal),
            AnalyticsPostEvent(app.analyticsTracker),
            app.appPreferences
        )

    override fun templatesPresenter() = TemplatesPresenter(GetTemplatesUseCase(app.sessionLocal), app.subscriber)

    /**
     * SaveSettings is built with the publisher and the view model gets the publisher again
     * directly; both settings use cases work on sessionLocal.
     */
    override fun mapSettingsViewModel() = MapSettingsViewModel(
            app.context,
            LoadSettings(app.sessionLocal),
            SaveSettings(app.sessionLocal, app.publisher),
            app.publisher,
            AnalyticsPostEvent(app.analyticsTracker),
            ItemCountUseCase(app.unitRepository),
            app.appPreferences
        )

    /**
     * The BralaVia get and set use cases share appPreferences, and the publisher goes to the view
     * model; unitInfoPresenter builds its own SetBralaViaUseCase over the same preferences.
     */
    override fun bralaViaViewModel() = BralaViaViewModel(GetBralaViaUseCase(app.appPreferences), SetBralaViaUseCase(app.appPreferences), app.publisher)

    /**
     * GetUnits and GetDashboardGeoFences each wrap unitRepository, which the presenter also
     * receives unwrapped.
     */
    override fun monitorPresenter() = MonitorPresenterImpl(GetUnits(app.unitRepository), GetDashboardGeoFences(app.unitRepository, app.geoFenceRepository), app.unitRepository, navigator, app.subscriber)

    override fun trackingSettingsViewModel() = TrackingSettingsViewModel()

    override fun notificationHelper() = NotificationHelper()

    /**
     * Lazy and one per graph, like the other state holders.
     */
    private val videoMapStateHolderInstance by lazy { VideoMapStateHolder() }
    override fun videoMapStateHolder() = videoMapStateHolderInstance

    /**
     * One PlayerState per graph, created when first asked for and reused afterwards.
     */
    private val playerStateInstance by lazy { PlayerState() }
    override fun playerState() = playerStateInstance

    /**
     * FilterWelmeRixTask combines the unit repository with the track data source; screen tracking
     * goes through its own analytics use case.
     */
    override fun welmeRixPresenter() = WelmeRixPresenterImpl(
            FilterWelmeRixTask(app.unitRepository, app.trackDataSource),
            app.subscriber,
            navigator,
            AnalyticsTrackScreen(app.analyticsTracker)
        )

    /**
     * Same wiring as videoFilesPresenter: a new app.videofiles VideoUnitPresenter on each call.
     */
    override fun videoUnitPresenter() = VideoUnitPresenter(
            GetVideoUnitForMapUseCase(app.appPreferences),
            app.sessionLocal,
            GetPositionUseCase(app.unitRepository),
            app.subscriber
        )

    /**
     * Fence and group descriptions are updated through separate use cases over one
     * geoFenceRepository.
     */
    override fun descriptionPresenter() = DescriptionPresenterImpl(
            UpdateGeoFenceDescriptionUseCase(app.geoFenceRepository),
            UpdateGeoFencesGroupDescriptionUseCase(app.geoFenceRepository)
        )

    override fun trackTutorialPresenter() = TrackTutorialPresenter()

    /**
     * A new DeviceInfo on each call, built with no arguments.
     */
    override fun deviceInfo() = DeviceInfo()

    /**
     * TripleHolder is lazy and shared within this graph.
     */
    private val tripleHolderInstance by lazy { TripleHolder() }
    override fun tripleHolder() = tripleHolderInstance

    /**
     * Thirteen arguments in constructor order; report execution properties are read and saved
     * through two use cases over the same reportsLocal, and this GenerateReportUseCase is separate
     * from the one reportSharePresenter builds.
     */
    override fun reportsPresenter() = ReportsPresenter(
            app.subscriber,
            GetServerTimeUseCase(app.appPreferences),
            GenerateReportUseCase(app.reportRepository),
            GetTemplatesUseCase(app.sessionLocal),
            GetItemsForReportsUseCase(app.unitRepository, app.geoFenceRepository),
            GetReportUseCase(app.reportRepository),
            navigator,
            CheckReportUseCase(app.reportRepository),
            AnalyticsPostEvent(app.analyticsTracker),
            app.publisher,
            AnalyticsTrackScreen(app.analyticsTracker),
            GetReportExecutionPropertiesUseCase(app.reportsLocal),
            SaveReportExecutionPropertiesUseCase(app.reportsLocal)
        )

    /**
     * First call builds the WelmeRixStateHolder; later calls in this graph return it.
     */
    private val welmeRixStateHolderInstance by lazy { WelmeRixStateHolder() }
    override fun welmeRixStateHolder() = welmeRixStateHolderInstance

    override fun mapHelper() = MapHelper()

    /**
     * Declared as GeoFenceListPresenter, so callers see that type while GeoFenceListPresenterImpl
     * is built; app.listenEvents() is called afresh for it.
     */
    override fun geoFenceListPresenter(): GeoFenceListPresenter = GeoFenceListPresenterImpl(
            GetDashboardGeoFences(app.unitRepository, app.geoFenceRepository),
            navigator,
            app.subscriber,
            AnalyticsPostEvent(app.analyticsTracker),
            app.listenEvents()
        )

    override fun unitsAdapterFactory() = UnitsAdapterFactory()

    override fun notificationDetailViewState() = NotificationDetailViewState()

    /**
     * Track loading wraps unitRepository, while history events come from historyRepository.
     */
    override fun historyPresenter() = UnitHistoryPresenter(
            LoadHistoryEvents(app.historyRepository),
            LoadTrack(app.unitRepository),
            GetServerTimeUseCase(app.appPreferences),
            GetReportsSettings(app.reportRepository),
            AnalyticsPostEvent(app.analyticsTracker),
            app.subscriber
        )

    override fun historyViewModel() = HistoryViewModel()

    /**
     * StartPreferences is built from app.context here and many times in rootPresenter, a new
     * instance each time.
     */
    override fun updateDialogPresenter() = UpdateDialogPresenter(LoadSettings(app.sessionLocal), StartPreferences(app.context), app.publisher)

    /**
     * The password change use case uses the HTTP client and session, while the session save goes
     * through appPreferences.
     */
    override fun passwordChangeViewModel() = PasswordChangeViewModel(
            AnalyticsPostEvent(app.analyticsTracker),
            LoadUser(app.appPreferences),
            ChangePasswordUseCase(app.httpClient, app.sessionLocal),
            SaveSession(app.appPreferences)
        )

    /**
     * Takes the notification repository itself rather than a use case.
     */
    override fun speedNotificationViewModel() = SpeedNotificationViewModel(app.notificationRepository)

    /**
     * Unlike the other state holders, this one takes a dependency, geoFenceRepository, used when
     * the lazy value is first built.
     */
    private val norvaLixStateHolderInstance by lazy { NorvaLixStateHolder(app.geoFenceRepository) }
    override fun norvaLixStateHolder() = norvaLixStateHolderInstance

    /**
     * Five loaders supply binding choices: units, groups with units, templates, geofence groups
     * and geofences.
     */
    override fun bindingPresenter() = BindingPresenter(
            GetUnitsForBindingsUseCase(app.unitRepository),
            GetGroupsAndUnitsUseCase(app.unitRepository),
            GetTemplatesUseCase(app.sessionLocal),
            GetGeoFencesGroupsUseCase(app.geoFenceRepository),
            GetGeoFencesUseCase(app.geoFenceRepository)
        )

    /**
     * Lazy, one per graph, like the holders above.
     */
    private val bralaViaStateHolderInstance by lazy { BralaViaStateHolder() }
    override fun bralaViaStateHolder() = bralaViaStateHolderInstance

    /**
     * Same navigator as uiNavigator; both accessors return the one built at construction.
     */
    override fun navigation() = navigator

    /**
     * Nineteen arguments in constructor order; the push notification use cases here (check, token
     * updates, enabled flag, register, unregister, update) are new instances, separate from those
     * rootPresenter builds.
     */
    override fun settingsViewModel() = SettingsViewModel(
            app.application,
            LoadUser(app.appPreferences),
            LoadSettings(app.sessionLocal),
            IsLocalVersionLowerThan2204(app.sessionLocal),
            app.appPreferences,
            BooleanUpdateAction(app.appPreferences, app.userMessageRepository),
            CheckAccountExpirationUseCase(app.expirationProvider),
            ApplyAppSettings(app.sessionLocal, app.publisher),
            shareHelper,
            app.subscriber,
            AnalyticsPostEvent(app.analyticsTracker),
            CheckPushNotifications(app.context, app.sessionLocal),
            UpdateFcmPushToken(app.appSettingsLocal),
            UpdateHuaweiPushToken(app.appSettingsLocal),
            ArePushNotificationsEnabledByUser(app.appPreferences),
            EnablePushNotificationsByUser(app.appPreferences),
            RegisterPushNotifications(app.notificationRepository),
            UnregisterPushNotifications(app.notificationRepository),
            UpdatePushNotifications(app.notificationRepository)
        )

    /**
     * The fully qualified unitlist.UnitListPresenterImpl keeps it apart from the
     * dashboard.UnitListPresenterImpl that statusUnitListPresenter builds.
     */
    override fun unitListPresenter() = unitlist.UnitListPresenterImpl(GetDashboardGeoFences(app.unitRepository, app.geoFenceRepository), navigator, shareHelper, AnalyticsPostEvent(app.analyticsTracker), app.subscriber)

    /**
     * Twenty-two arguments in constructor order, so positions matter when editing this list.
     * NewItemsAvailability is built twice as separate instances, app.updateMonitoringUnits() is
     * called twice (once inside AddNewUnits), and each of the five promo use cases gets its own
     * PromoPreferences over app.context.
     */
    override fun monitoringListPresenter() = MonitoringListPresenter(GetUnits(app.unitRepository), app.updateSessionItems(), NewItemsAvailability(app.unitRepository, app.appPreferences), app.subscriber, app.unitRepository, navigator, shareHelper, app.listenEvents(), AnalyticsPostEvent(app.analyticsTracker), IsReportExecuting(app.reportRepository), NewItemsAvailability(app.unitRepository, app.appPreferences), AddNewUnits(app.unitRepository, app.appPreferences, app.updateMonitoringUnits()), ClearNewUnits(app.unitRepository, app.appPreferences), AddUnitsIfEmpty(app.unitRepository, app.appPreferences), IsHostingMonitoringMode(app.appPreferences), app.updateMonitoringUnits(), app.appPreferences, IsPromoForMonitoringListSwipeRequired(PromoPreferences(app.context)), HidePromoForMonitoringListSwipe(PromoPreferences(app.context)), IsPromoForCustomizableUnitCardRequired(PromoPreferences(app.context)), HidePromoForCustomizableUnitCard(PromoPreferences(app.context)), SkipPromoForCustomizableUnitCard(PromoPreferences(app.context)))

    /**
     * LastParametersUseCase gets the same stores as PrepareUnitInfoUseCase in unitInfoPresenter,
     * except appPreferences.
     */
    override fun parametersViewModel() = ParametersViewModel(LastParametersUseCase(app.unitRepository, app.batchRemote, app.unitStore, app.sessionLocal))

    override fun geofenceHelper() = GeofenceHelper()

    /**
     * Each account use case gets its own accountRepository() call; SetActiveAccount is built with
     * no arguments and receives its repository through a property set in also, before the view
     * model sees it.
     */
    override fun accountListViewModel() = AccountListViewModel(
            GetAccountList(accountRepository()),
            GetAccountToken(accountRepository()),
            RemoveAccount(app.appPreferences, accountRepository()),
            Logout(app.appPreferences, accountRepository()),
            SignInUseCase(app.sessionApi, app.sessionLocal, app.publisher, app.batchRemote, app.geoFenceLocal),
            navigator,
            AddAccount(accountRepository()),
            SetActiveAccount().also { it.accountRepository = accountRepository() }
        )

    /**
     * Eighteen arguments; the promo use cases repeat the monitoring list's set plus
     * IsPromoForIconsRequired and HidePromoForIcons, each again over a new PromoPreferences.
     */
    override fun groupsPresenter() = GroupsPresenter2(GetGroupedUnitsWithState(app.unitRepository), app.updateSessionItems(), app.subscriber, app.listenEvents(), navigator, AnalyticsPostEvent(app.analyticsTracker), shareHelper, IsReportExecuting(app.reportRepository), IsHostingMonitoringMode(app.appPreferences), UpdateMonitoringGroups(app.appPreferences), app.appPreferences, IsPromoForIconsRequired(PromoPreferences(app.context)), HidePromoForIcons(PromoPreferences(app.context)), IsPromoForMonitoringListSwipeRequired(PromoPreferences(app.context)), HidePromoForMonitoringListSwipe(PromoPreferences(app.context)), IsPromoForCustomizableUnitCardRequired(PromoPreferences(app.context)), HidePromoForCustomizableUnitCard(PromoPreferences(app.context)), SkipPromoForCustomizableUnitCard(PromoPreferences(app.context)))

    /**
     * Thirty-seven arguments in constructor order; eleven use cases each get their own
     * StartPreferences over app.context, while account expiry alerts, push registration and token
     * updates go through other stores.
     */
    override fun rootPresenter() = RootPresenter(
            app.context,
            app.listenEvents(),
            IsFirstStartUseCase(StartPreferences(app.context)),
            CheckWhatsNewUseCase(app.keyProvider, StartPreferences(app.context)),
            CheckRateMeDialogUseCase(StartPreferences(app.context)),
            CheckSurveyDialogUseCase(StartPreferences(app.context)),
            SetRateLaterDateUseCase(StartPreferences(app.context)),
            SetAccountExpirationAlertShownDateUseCase(app.appSettingsLocal),
            SetSurveyLaterDateUseCase(StartPreferences(app.context)),
            SetNeverShowRateDialogUseCase(StartPreferences(app.context)),
            SetNeverShowSurveyDialogUseCase(StartPreferences(app.context)),
            GetFeedbackInfoUseCase(app.context),
            GetLaterCountUseCase(StartPreferences(app.context)),
            GetSurveyLaterCountUseCase(StartPreferences(app.context)),
            SetIsFirstStartUseCase(StartPreferences(app.context)),
            app.subscriber,
            CheckAccountExpirationUseCase(app.expirationProvider),
            LoadSettings(app.sessionLocal),
            BooleanUpdateAction(app.appPreferences, app.userMessageRepository),
            navigator,
            shareHelper,
            IntegerUpdateAction(app.appPreferences, app.userMessageRepository),
            CheckPushNotifications(app.context, app.sessionLocal),
            RegisterPushNotifications(app.notificationRepository),
            UpdatePushNotifications(app.notificationRepository),
            UpdateFcmPushToken(app.appSettingsLocal),
            UpdateHuaweiPushToken(app.appSettingsLocal),
            GetBlockDateUseCase(app.appPreferences),
            GetUnreadNotifications(app.notificationRepository),
            MigrateSettingsUseCase(),
            GetBlockedUserInfoUseCase(app.appPreferences),
            AnalyticsPostEvent(app.analyticsTracker),
            IfDeviceRootedSendAnalyticsEventUseCase(app.analyticsTracker),
            LoadNavigationMenuItemsUseCase(app.appPreferences),
            app.updateSessionItems(),
            NotificationsTabEnabledUseCase(),
            app.appPreferences
        )

    override fun unitsSettingsPresenter() = UnitsSettingsPresenter()

    override fun uiHelper() = UiHelper()

    /**
     * Builds its own GenerateReportUseCase over reportRepository, apart from the one in
     * reportsPresenter.
     */
    override fun reportSharePresenter() = ReportSharePresenter(
            GenerateReportUseCase(app.reportRepository),
            shareHelper,
            AnalyticsPostEvent(app.analyticsTracker)
        )

    /**
     * Returns a VideoFilesPresenterImpl whose SaveVideoFilesTask is given videoRepository and
     * appPreferences.
     */
    override fun getPresenter() = VideoFilesPresenterImpl(app.subscriber, SaveVideoFilesTask(app.videoRepository, app.appPreferences))

    /**
     * SendVideoCommandUseCase needs track data, units and preferences; app.listenEvents() is
     * called afresh for this presenter.
     */
    override fun videoTimelinePresenter() = VideoTimelinePresenter(
            app.subscriber,
            navigator,
            GetServerTimeUseCase(app.appPreferences),
            SendVideoCommandUseCase(app.trackDataSource, app.unitRepository, app.appPreferences),
            GetVideoUnitForMapUseCase(app.appPreferences),
            app.appPreferences,
            AnalyticsPostEvent(app.analyticsTracker),
            app.listenEvents()
        )

    override fun filters() = Filters()

    /**
     * Gets the shared subscriber, navigator and shareHelper and no use cases.
     */
    override fun notificationPresenter() = NotificationPresenter(app.subscriber, navigator, shareHelper)

    /**
     * Reads and saves unit stream settings through two use cases over the same
     * app.videoStreamSettingsStore.
     */
    override fun cameraStreamPresenter() = VideoMapPresenter2(
            GetVideoUnitForMapUseCase(app.appPreferences),
            app.subscriber,
            navigator,
            GetUnitStreamsSettingsUseCase(app.videoStreamSettingsStore),
            GetParametersUseCase(app.unitRepository),
            SaveUnitStreamsSettingsUseCase(app.videoStreamSettingsStore)
        )

    /**
     * UnitVideoPresenter is the import alias of app.video.VideoUnitPresenter, a different class
     * from the app.videofiles VideoUnitPresenter that videoUnitPresenter returns, so this one
     * takes six arguments in another order.
     */
    override fun unitVideoPresenter() = UnitVideoPresenter(
            GetVideoUnitForMapUseCase(app.appPreferences),
            app.sessionLocal,
            app.subscriber,
            GetPositionUseCase(app.unitRepository),
            SaveVideoSettingsTask(app.videoRepository, app.appPreferences),
            AnalyticsPostEvent(app.analyticsTracker)
        )

    override fun inject(controller: UnitVideoFragment) {
        // Fills the fragment's property after the fragment exists, since the use case is set here
        // rather than passed to a constructor.
        controller.getStreamLinkFromDevice = GetVideoStreamUseCase(app.videoRepository, app.appPreferences)
    }

    /**
     * GetUnreadNotifications is built over the same notificationRepository the presenter also
     * receives directly.
     */
    override fun notificationHistoryPresenter() = NotificationHistoryPresenter(
            app.subscriber,
            app.notificationRepository,
            GetUnreadNotifications(app.notificationRepository),
            GetServerTimeUseCase(app.appPreferences),
            AnalyticsPostEvent(app.analyticsTracker),
            AnalyticsTrackScreen(app.analyticsTracker)
        )

    /**
     * Both this presenter and the next view model take the notification repository itself.
     */
    override fun notificationTemplatesPresenter() = NotificationTemplatesPresenter(app.notificationRepository)

    override fun parameterSelectionViewModel() = ParameterSelectionViewModel(app.notificationRepository)

    /**
     * Builds its own card configuration get and save use cases, apart from those in
     * unitCardViewModel, beside sensors read through unitRepository.
     */
    override fun unitCardConfigurationViewModel() = UnitCardConfigurationViewModel(
            app.context,
            GetUnitCardConfiguration(app.appPreferences),
            SaveUnitCardConfiguration(app.appPreferences),
            GetUnitCardSensors(app.unitRepository)
        )

    /**
     * actionType builds a UnitsMapPresenter over all units, the navigator and the subscriber.
     */
    override fun actionType() = UnitsMapPresenter(GetAllUnits(app.unitRepository), navigator, app.subscriber)

    /**
     * Delegates to monitoringListPresenter, so each call builds a new MonitoringListPresenter with
     * the same wiring.
     */
    override fun unitsPresenter() = monitoringListPresenter()

    /**
     * Takes the same dependencies as statusUnitListPresenter plus IsReportExecuting over
     * reportRepository.
     */
    override fun unitPresenter() = UnitPresenterImpl(GetAllUnits(app.unitRepository), app.unitRepository, navigator, shareHelper, AnalyticsPostEvent(app.analyticsTracker), app.subscriber, IsReportExecuting(app.reportRepository))

    /**
     * Fully qualified dashboard.UnitListPresenterImpl, distinct from the unitlist one in
     * unitListPresenter; it gets GetAllUnits and unitRepository instead of dashboard geofences.
     */
    override fun statusUnitListPresenter() = dashboard.UnitListPresenterImpl(GetAllUnits(app.unitRepository), app.unitRepository, navigator, shareHelper, AnalyticsPostEvent(app.analyticsTracker), app.subscriber)

    /**
     * Declared as MapPresenter while MapPresenter2 is built; location listening and the one-off
     * location read share app.locationTracker, and track and geofence clearing use their own
     * repositories.
     */
    override fun mapPresenter(): MapPresenter = MapPresenter2(
            LoadSettings(app.sessionLocal),
            ListenLocationUseCase(app.locationTracker),
            GetLocationUseCase(app.locationTracker),
            ForceClusteringUseCase(app.sessionLocal),
            GetAllUnits(app.unitRepository),
            shareHelper,
            CanCrudGeoFences(app.geoFenceRepository, app.sessionLocal),
            CanCreateGeoFencesNotificationUseCase(app.sessionLocal),
            navigator,
            AnalyticsPostEvent(app.analyticsTracker),
            ClearTracksTask(app.trackRepository),
            UpdateGeoFencesLayerUseCase(app.geoFenceRepository),
            ClearGeoFencesUseCase(app.geoFenceRepository),
            app.subscriber
        )

    /**
     * GetGeoFenceGroupListUseCase gets an inner GetGeoFenceListUseCase over the same
     * geoFenceLocal; group deletion goes through geoFenceRemote and geoFenceLocal with the
     * publisher, while fence deletion uses geoFenceRepository.
     */
    override fun geoFenceGroupsPresenter() = GeoFenceGroupsPresenter(
            GetGeoFenceGroupListUseCase(app.geoFenceLocal, GetGeoFenceListUseCase(app.geoFenceLocal)),
            CanCrudGeoFences(app.geoFenceRepository, app.sessionLocal),
            ChangeGeoFenceVisibilityUseCase(app.geoFenceLocal, app.publisher),
            DeleteGeoFenceUseCase(app.geoFenceRepository),
            DeleteGeoFencesGroupUseCase(app.geoFenceRemote, app.geoFenceLocal, app.sessionLocal, app.publisher),
            LoadGeoFenceDetailsUseCase(app.geoFenceRepository),
            CreateGeoFencesGroupUseCase(app.geoFenceRepository, app.sessionLocal),
            navigator,
            AnalyticsPostEvent(app.analyticsTracker),
            app.subscriber
        )

    override fun inject(controller: UnitEditController) {
        // The view model is created at inject time and stored on the controller; ServiceModule
        // gets appSettingsLocal both wrapped in AppSettingsDelegate and raw, beside sessionLocal
        // and unitsRemoteApi.
        controller.viewModel = UnitEditViewModel(
            UpdateUnitProperties(app.unitsRemoteApi, app.sessionLocal),
            AnalyticsPostEvent(app.analyticsTracker),
            ServiceModule(AppSettingsDelegate(app.appSettingsLocal), app.sessionLocal, app.appSettingsLocal, app.unitsRemoteApi)
        )
    }
    override fun inject(screen: LoginScreen) {
        // A fresh AccountListViewModel for each injected screen, built the same way as for
        // AccountsController.
        screen.accountListViewModel = accountListViewModel()
    }
    override fun inject(controller: EventLogController) {}
    override fun inject(controller: TrackPlayerController) {}
    override fun inject(controller: MapSettingsController) {
        // Each inject builds a new MapSettingsViewModel rather than reusing one.
        controller.mapSettingsViewModel = mapSettingsViewModel()
    }
    override fun inject(view: AddressTextView) {
        // The view gets the app-wide addressResolver directly, not a use case.
        view.addressResolver = app.addressResolver
    }
    override fun inject(activity: LoginActivity) {}
    override fun inject(controller: InfoSectionController) {
        controller.bralaViaViewModel = bralaViaViewModel()
    }
    override fun inject(controller: TrackController) {
        // Two analytics use cases over one tracker: one for screens, one for events.
        controller.analyticsTrackScreen = AnalyticsTrackScreen(app.analyticsTracker)
        controller.analyticsEvents = AnalyticsPostEvent(app.analyticsTracker)
    }
    override fun inject(view: VisibilityView) {
        // VisibilityViewModel receives repositories directly rather than use cases.
        view.viewModel = VisibilityViewModel(app.unitRepository, app.sessionLocal, app.unitsRemoteApi)
    }
    override fun inject(controller: AccountsController) {
        controller.accountListViewModel = accountListViewModel()
    }
    override fun inject(controller: TrackTutorialController) {
        // This controller and UnitCardConfigurationController each receive only a new
        // AnalyticsPostEvent.
        controller.analyticsPostEvent = AnalyticsPostEvent(app.analyticsTracker)
    }
    override fun inject(controller: UnitCardConfigurationController) {
        controller.analyticsPostEvent = AnalyticsPostEvent(app.analyticsTracker)
    }
    override fun inject(controller: GeoFencesFragment) {}
    /**
     * Twelve arguments with a trailing comma; events, info, position and latest time come from the
     * track repository alone, track points add the unit repository, and player events add the unit
     * and report repositories. TimeFormatter is passed as an object, not constructed.
     */
    override fun trackPlayerViewModel() = TrackPlayerViewModel(
            app.application,
            AnalyticsPostEvent(app.analyticsTracker),
            UnitEventsLoader(app.trackRepository),
            TracksInfoLoader(app.trackRepository),
            usecase.UnitModelLoader(GetUnitUseCase(app.unitRepository)),
            PositionLoader(app.trackRepository),
            TrackPointsLoader(app.trackRepository, app.unitRepository),
            UnitLatestTimeLoader(app.trackRepository),
            usecase.ReportsSettingsLoader(app.reportRepository),
            app.appPreferences,
            TimeFormatter,
            TrackPlayerEventsLoader(app.trackRepository, app.unitRepository, app.reportRepository),
        )

    /**
     * These accessors hand out fresh use cases over the same app.videoStreamSettingsStore that
     * cameraStreamPresenter uses.
     */
    override fun unitStreamsSettings() = GetUnitStreamsSettingsUseCase(app.videoStreamSettingsStore)
    override fun saveUnitStreamsSettings() = SaveUnitStreamsSettingsUseCase(app.videoStreamSettingsStore)

    /**
     * Settings by timestamp are read and saved through two use cases over
     * app.videoStreamSettingsStore, while deletion goes through unitRepository and appPreferences.
     */
    override fun videoStreamsPresenter() = VideoStreamsPresenterImpl(
            GetVideoUnitForMapUseCase(app.appPreferences),
            app.subscriber,
            navigator,
            DeleteVideoUseCase(app.unitRepository, app.appPreferences),
            GetPositionUseCase(app.unitRepository),
            SaveUnitStreamsSettingsByTimestampUseCase(app.videoStreamSettingsStore),
            GetUnitStreamsSettingsByTimestampUseCase(app.videoStreamSettingsStore),
            AnalyticsPostEvent(app.analyticsTracker),
            GetParametersUseCase(app.unitRepository)
        )

    /**
     * Collects the two modules through chained setters before build; each setter returns the
     * builder itself through apply.
     */
    class Builder(private val app: AppGraph) : AppComponent.Builder {
        private var activityModule: ActivityModule? = null
        private var navigationModule: NavigationModule? = null

        override fun activityModule(module: ActivityModule): AppComponent.Builder = apply { activityModule = module }

        override fun navigationModule(module: NavigationModule): AppComponent.Builder = apply { navigationModule = module }

        // Both modules must be set first, since !! throws NullPointerException on a missing one;
        // the new graph is also stored as app.activityGraph, replacing any graph held there
        // before.
        override fun build(): AppComponent =
            ActivityGraph(app, activityModule!!, navigationModule!!).also { app.activityGraph = it }
    }
}
