package com.jalberix.bravaro.presentation.support.views

/**
 * Named by the app's component (AppComponent); no screen of the app uses it.
 */
class AddressTextView
