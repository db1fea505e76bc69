package app.utils

/** A unit icon on the server: the bare icon url and the session id the server asks for. */
data class IconModel(val url: String, val sid: String?)
