/*
 * Declares the application's dependency graph as an interface. Its no-argument methods hand out
 * ready presenters, view models, state holders, helpers and use cases. The inject overloads fill
 * the members of objects that already exist, such as controllers, screens, an activity and custom
 * views. An instance comes from the nested Builder, which takes an ActivityModule and a
 * NavigationModule before build is called; SubComponentProvider hands out that Builder. Callers
 * then pull objects straight from the built instance or pass existing objects to inject.
 */
package app.di

import app.login.accounts.AccountListViewModel
import app.accountsui.AccountsController
import com.jalberix.bravaro.presentation.notifications.alarm.AlarmNotificationViewModel
import app.dialogs.BindingPresenter
import app.commands.CommandsPresenter
import app.dashboard.DashboardPresenter
import app.geofence.presenter.DescriptionPresenter
import app.device.DeviceInfo
import app.eventlog.EventLogController
import app.geofence.presenter.GeoFenceDetailsPresenter
import app.dashboard.geofences.GeoFenceListPresenter
import app.geofences.GeoFencesFragment
import app.geofences.GeoFencesPresenter
import com.jalberix.bravaro.presentation.notifications.geofence.NorvaLixViewModel
import norvalix.NorvaLixStateHolder
import app.geofencesui.GeofencesUiPresenter
import app.geofencetools.GeofenceHelper
import app.groups.GroupsPresenter
import app.eventlist.UnitHistoryPresenter
import app.history.HistoryViewModel
import app.infosectionlist.BralaViaStateHolder
import app.bralavia.BralaViaViewModel
import app.bralavia.InfoSectionController
import app.login.LoginActivity
import app.loginui.LoginScreen
import app.map.MapHelper
import presentation.mapsettings.MapSettingsController
import presentation.mapsettings.MapSettingsViewModel
import app.messages.MessagesViewModel
import app.di2.ActivityModule
import app.di2.NavigationModule
import app.monitor.MonitorPresenter
import app.units3.MonitoringListPresenter
import app.ui2.Navigator
import settings.navigationbar.NavigationBarSettingsViewModel
import app.notification.detail.NotificationDetailViewState
import app.notifications.NotificationHelper
import notifications.NotificationsPresenter
import app.notification.filter.ParametersViewModel
import passwordchange.PasswordChangeViewModel
import app.playback.PlayerState
import app.playback.TripleHolder
import app.videofiles.ReportHost
import app.dialogs.ReportsPresenter
import app.tracking.MapPresenter
import ui.NavigationRouter
import app.streaming.CameraStreamView
import app.units3.UnitPresenter
import app.units3.UnitsPresenter
import app.units4.ActionType
import app.video.UnitVideoFragment
import com.jalberix.bravaro.presentation.notifications.parameter.ParameterSelectionViewModel
import geofence.NotificationTemplatesPresenter
import notification.NotificationPresenter
import notifications2.NotificationsContract
import viewmodel.UnitCardConfigurationViewModel
import app.dialogs.ReportSharePresenter
import app.video.VideoTimelineContract
import ui.Filters
import app.presentation.root.RootPresenter
import app.sensors.SensorsPresenter
import app.settings2.SettingsViewModel
import unitselection.SimpleUnitSelectionViewModel
import com.jalberix.bravaro.presentation.notifications.speed.SpeedNotificationViewModel
import app.dialogs.TemplatesPresenter
import app.tracking.TrackingPresenter
import app.tracking.TrackingSettingsViewModel
import app.tracking.TrackingStateHolder
import app.tracking.TrackingViewModel
import app.trackplayer.TrackPlayerController
import track.TrackSetupViewModel
import track.TrackController
import track.promo.TrackTutorialController
import app.tutorial.TrackTutorialPresenter
import app.presentation.unitcard.UnitCardConfigurationController
import unitcard.viewmodel.UnitCardViewModel
import app.unitcard.UnitsSettingsPresenter
import app.unitedit.UnitEditController
import unitselection.UnitGroupSelectionViewModel
import app.unit.info.UnitInfoPresenter
import unitlist.UnitListPresenter
import app.unitsadapter.UnitsAdapterFactory
import unitselection.AppUnitSelectionViewModel
import app.units.UnitsEventHandler
import app.ui2.UpdateDialogPresenter
import app.videofiles.VideoFilesPresenter
import app.videofiles.VideoPlayerPresenter
import app.videofiles.VideoUnitPresenter
import app.streaming.VideoMapPresenter
import app.videomap.VideoMapStateHolder
import welmerix.WelmeRixPresenter
import app.welmerix.WelmeRixStateHolder
import app.visibility.VisibilityView
import com.jalberix.bravaro.presentation.support.views.AddressTextView
import ui.UiHelper

/**
 * Several accessor names differ from the type they return, so callers should choose by return
 * type. Nothing in this interface says whether repeated calls return the same object or a new one.
 */
interface AppComponent {
    fun dashboardPresenter(): DashboardPresenter
    fun trackSetupViewModel(): TrackSetupViewModel
    fun notificationsPresenter(): NotificationsPresenter
    fun unitInfoPresenter(): UnitInfoPresenter
    fun videoMapPresenter(): VideoMapPresenter
    fun videoFilesPresenter(): VideoFilesPresenter
    fun navigationBarSettingsViewModel(): NavigationBarSettingsViewModel
    /**
     * Each inject overload fills the members of an object that already exists. Kotlin picks the
     * overload from the argument's declared type at compile time, so pass a reference typed as the
     * exact class listed.
     */
    fun inject(controller: UnitEditController)
    fun trackingPresenter(): TrackingPresenter
    fun unitsEventHandler(): UnitsEventHandler
    fun geoFenceDetailsPresenter(): GeoFenceDetailsPresenter
    fun norvaLixViewModel(): NorvaLixViewModel
    fun alarmNotificationViewModel(): AlarmNotificationViewModel
    fun geoFencesPresenter(): GeoFencesPresenter
    fun geofencesUiPresenter(): GeofencesUiPresenter
    fun reportHost(): ReportHost
    fun simpleUnitSelectionViewModel(): SimpleUnitSelectionViewModel
    /**
     * Both uiNavigator and navigation return Navigator; the interface does not say whether they
     * give the same object.
     */
    fun uiNavigator(): Navigator
    fun trackingViewModel(): TrackingViewModel
    fun appUnitSelectionViewModel(): AppUnitSelectionViewModel
    fun messagesViewModel(): MessagesViewModel
    fun commandsPresenter(): CommandsPresenter
    fun trackingStateHolder(): TrackingStateHolder
    fun unitGroupSelectionViewModel(): UnitGroupSelectionViewModel
    fun videoPlayerPresenter(): VideoPlayerPresenter
    /**
     * LoginScreen and LoginActivity are filled by separate overloads, so each needs its own inject
     * call with a reference of its own type.
     */
    fun inject(screen: LoginScreen)
    fun sensorsPresenter(): SensorsPresenter
    fun unitCardViewModel(): UnitCardViewModel
    fun templatesPresenter(): TemplatesPresenter
    fun mapSettingsViewModel(): MapSettingsViewModel
    fun bralaViaViewModel(): BralaViaViewModel
    fun monitorPresenter(): MonitorPresenter
    fun trackingSettingsViewModel(): TrackingSettingsViewModel
    fun notificationHelper(): NotificationHelper
    fun videoMapStateHolder(): VideoMapStateHolder
    fun playerState(): PlayerState
    fun welmeRixPresenter(): WelmeRixPresenter
    fun videoUnitPresenter(): VideoUnitPresenter
    fun inject(controller: EventLogController)
    fun inject(controller: TrackPlayerController)
    fun inject(controller: MapSettingsController)
    fun descriptionPresenter(): DescriptionPresenter
    fun trackTutorialPresenter(): TrackTutorialPresenter
    /**
     * Custom views such as AddressTextView and VisibilityView are filled through this graph too,
     * so injecting them needs a built instance.
     */
    fun inject(view: AddressTextView)
    fun deviceInfo(): DeviceInfo
    fun tripleHolder(): TripleHolder
    fun reportsPresenter(): ReportsPresenter
    fun welmeRixStateHolder(): WelmeRixStateHolder
    fun mapHelper(): MapHelper
    fun geoFenceListPresenter(): GeoFenceListPresenter
    fun unitsAdapterFactory(): UnitsAdapterFactory
    fun inject(activity: LoginActivity)
    fun inject(controller: InfoSectionController)
    fun notificationDetailViewState(): NotificationDetailViewState
    /**
     * Named historyPresenter but returns UnitHistoryPresenter; the HistoryViewModel comes from
     * historyViewModel.
     */
    fun historyPresenter(): UnitHistoryPresenter
    fun historyViewModel(): HistoryViewModel
    fun inject(controller: TrackController)
    fun updateDialogPresenter(): UpdateDialogPresenter
    fun passwordChangeViewModel(): PasswordChangeViewModel
    fun speedNotificationViewModel(): SpeedNotificationViewModel
    fun norvaLixStateHolder(): NorvaLixStateHolder
    fun bindingPresenter(): BindingPresenter
    fun bralaViaStateHolder(): BralaViaStateHolder
    fun inject(view: VisibilityView)
    /**
     * Second accessor typed Navigator, alongside uiNavigator.
     */
    fun navigation(): Navigator
    fun inject(controller: AccountsController)
    fun settingsViewModel(): SettingsViewModel
    fun unitListPresenter(): UnitListPresenter
    fun monitoringListPresenter(): MonitoringListPresenter
    fun parametersViewModel(): ParametersViewModel
    fun geofenceHelper(): GeofenceHelper
    fun accountListViewModel(): AccountListViewModel
    fun inject(controller: TrackTutorialController)
    fun inject(controller: UnitCardConfigurationController)
    fun inject(controller: GeoFencesFragment)
    fun groupsPresenter(): GroupsPresenter
    fun rootPresenter(): RootPresenter
    fun unitsSettingsPresenter(): UnitsSettingsPresenter
    fun uiHelper(): UiHelper
    fun reportSharePresenter(): ReportSharePresenter
    /**
     * Fully qualified because the imported VideoFilesPresenter name already means the
     * app.videofiles type returned by videoFilesPresenter; this one comes from app.videofiles2.
     */
    fun getPresenter(): app.videofiles2.VideoFilesPresenter
    fun videoTimelinePresenter(): VideoTimelineContract
    fun filters(): Filters
    fun notificationPresenter(): NotificationPresenter
    /**
     * Returns a CameraStreamView, not a presenter type.
     */
    fun cameraStreamPresenter(): CameraStreamView
    /**
     * This is app.video.VideoUnitPresenter, distinct from the imported app.videofiles one returned
     * by videoUnitPresenter.
     */
    fun unitVideoPresenter(): app.video.VideoUnitPresenter
    fun inject(controller: UnitVideoFragment)
    /**
     * Returns the contract's nested NotificationsPresenter, not the
     * notifications.NotificationsPresenter returned by notificationsPresenter.
     */
    fun notificationHistoryPresenter(): NotificationsContract.NotificationsPresenter
    fun notificationTemplatesPresenter(): NotificationTemplatesPresenter
    fun parameterSelectionViewModel(): ParameterSelectionViewModel
    fun unitCardConfigurationViewModel(): UnitCardConfigurationViewModel
    fun actionType(): ActionType
    fun unitsPresenter(): UnitsPresenter
    fun unitPresenter(): UnitPresenter
    /**
     * dashboard.UnitListPresenter is qualified to keep it apart from the imported
     * unitlist.UnitListPresenter returned by unitListPresenter.
     */
    fun statusUnitListPresenter(): dashboard.UnitListPresenter
    /**
     * Returns a NavigationRouter, so callers get a router type from this accessor.
     */
    fun geoFenceGroupsPresenter(): NavigationRouter
    fun mapPresenter(): MapPresenter
    /**
     * Qualified in place because TrackPlayerViewModel is not imported, unlike
     * TrackPlayerController from the same package.
     */
    fun trackPlayerViewModel(): app.trackplayer.TrackPlayerViewModel

    /**
     * Fluent builder: each module setter returns the Builder so calls can chain, and build
     * produces the AppComponent. The two modules set here are the only graph inputs this interface
     * shows.
     */
    interface Builder {
        fun activityModule(module: ActivityModule): Builder
        fun navigationModule(module: NavigationModule): Builder
        fun build(): AppComponent
    }

    /**
     * These three accessors come after the nested Builder but still belong to AppComponent. The
     * get and save use cases read and write per-unit stream settings through
     * VideoStreamSettingsStore.
     */
    fun unitStreamsSettings(): app.usecases.GetUnitStreamsSettingsUseCase
    fun saveUnitStreamsSettings(): app.usecases.SaveUnitStreamsSettingsUseCase
    fun videoStreamsPresenter(): app.videofiles.VideoStreamsPresenter
}
