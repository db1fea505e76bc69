/*
 * Lists the three fixed command kinds, each with its wire name.
 */
package app.command

enum class BuiltInCommand(val commandName: String) {
    SEND_POSITION("send_position"), DOWNLOAD_MSGS("download_msgs"), REQUEST_LOG_FILE("request_log_file")
}
