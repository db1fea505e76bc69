package app.videomap

/**
 * Named by the app's view injector (StreamingViewInjector); no screen of the app uses it.
 */
class VideoMapStreamController
