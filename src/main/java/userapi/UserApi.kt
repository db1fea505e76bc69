package userapi

/**
 * The server's user calls.
 */
interface UserApi
