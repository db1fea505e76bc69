package ui

/**
 * Named by the app's view injector (StreamingViewInjector); no screen of the app uses it.
 */
interface UiView
