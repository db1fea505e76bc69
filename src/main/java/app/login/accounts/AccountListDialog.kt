package app.login.accounts

/** Dialogs of the account screens whose visibility the view model keeps. */
enum class AccountListDialog {
    SHOW_LOGOUT
}
