/*
 * Holds five preformatted display strings describing a blocked account.
 */
package app.blocking

class BlockedUserInfo constructor(
    val userName: String,
    val serverTime: String,
    val blockDate: String,
    val alertDate: String,
    val reason: String
)
