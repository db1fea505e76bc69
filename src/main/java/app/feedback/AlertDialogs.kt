/*
 * Builds the app's Material alert dialogs and wires each button to a callback from the caller. The
 * show* methods display their dialog at once, while the create* methods return an AlertDialog that
 * has not been shown, and the caller must show it. showLinkedMessage and showMessageWithShowAll
 * turn their message into clickable links, and they look up the message TextView only after
 * show(). Most of these dialogs are non-cancelable, so Back and outside taps do nothing and a
 * button is the only way to close them.
 */
package app.feedback

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.presentation.root.RootController
import br.rastreasul.rastreasul.R
import app.utils.ViewUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder

object AlertDialogs {

    @JvmStatic
    fun showLinkedMessage(
        context: Context,
        message: String,
        title: String? = null,
        onOk: () -> Unit = {}
    ) {
        // Linkify.ALL adds clickable spans to this spannable copy for recognized patterns such as
        // web URLs, email addresses and phone numbers. A plain String would carry no spans.
        val spanned = SpannableString(message)
        Linkify.addLinks(spanned, Linkify.ALL)

        val builder = MaterialAlertDialogBuilder(context).apply {
            // The title is set only when it is neither null nor empty, so null or "" gives a
            // dialog with no title.
            if (!title.isNullOrEmpty()) setTitle(title)
        }

        val dialog = builder
            .setMessage(spanned)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> onOk() }
            .create()

        dialog.show()
        // The message view is looked up after show(), once the dialog's views are in place.
        // Without LinkMovementMethod the spans would be drawn but taps would not open them. If the
        // view is not found, the safe call skips this step and the links stay inert.
        dialog.findViewById<TextView>(android.R.id.message)?.apply {
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    @JvmStatic
    fun showYesNoDialog(
        context: Context,
        message: String,
        onYes: () -> Unit = {},
        onNo: () -> Unit = {}
    ) {
        // This is the only dialog here built with the R.style.AlertDialog theme. It is left
        // cancelable, so Back or an outside tap closes it without calling onYes or onNo.
        MaterialAlertDialogBuilder(context, R.style.AlertDialog)
            .setMessage(message)
            .setPositiveButton(context.getString(R.string.yes)) { _, _ -> onYes() }
            .setNegativeButton(context.getString(R.string.no)) { _, _ -> onNo() }
            .show()
    }

    /**
     * Used by createRateDialog. The three labels map in order to the positive, neutral and
     * negative buttons and their callbacks. The dialog is returned unshown and non-cancelable, and
     * each button closes it after running its callback.
     */
    private fun createThreeButtonDialog(
        context: Context,
        message: String,
        title: String?,
        positive: String,
        neutral: String,
        negative: String,
        onPositive: () -> Unit,
        onNeutral: () -> Unit,
        onNegative: () -> Unit
    ): AlertDialog {
        val builder = MaterialAlertDialogBuilder(context)
        if (!title.isNullOrEmpty()) builder.setTitle(title)

        val dialog = builder
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positive) { _, _ -> onPositive() }
            .setNeutralButton(neutral) { _, _ -> onNeutral() }
            .setNegativeButton(negative) { _, _ -> onNegative() }
            .create()

        return dialog
    }

    /**
     * A message with OK, which runs onConfirm, and cancel, which only closes the dialog.
     */
    @JvmStatic
    fun showConfirmationDialog(
        context: Context,
        message: String,
        onConfirm: () -> Unit
    ) {
        // The dialog is left cancelable, so Back or an outside tap also closes it without calling
        // onConfirm.
        MaterialAlertDialogBuilder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .setNegativeButton(context.getString(R.string.cancel)) { _, _ -> }
            .show()
    }

    /**
     * Returns a non-cancelable dialog that has not been shown and holds the inflated feedback
     * layout. onSubmit receives the input's text as typed, with nothing trimmed.
     */
    @JvmStatic
    fun createFeedbackDialog(
        context: Context,
        title: String,
        viewGroup: ViewGroup,
        onSubmit: (text: String) -> Unit,
        onCancel: () -> Unit
    ): AlertDialog {
        val builder = MaterialAlertDialogBuilder(context).setTitle(title).setCancelable(false)
        val inflater = LayoutInflater.from(context)
        // The layout is inflated against viewGroup with attachToRoot false. Its layout params are
        // resolved from that parent, but the view goes into the dialog instead of the parent.
        val view = inflater.inflate(R.layout.feedback_layout, viewGroup, false)
        // If the layout has no R.id.input, the !! throws here, before any button is wired.
        val input = view.findViewById<EditText>(R.id.input)!!

        builder.setView(view)
        builder.setPositiveButton(context.getString(R.string.submit)) { dialog, _ ->
            if (RootController.isKeyboardVisible) ViewUtils.hideKeyboard(context)
            // The keyboard is hidden first, and only when RootController reports it visible. The
            // text is then read and handed to onSubmit before the dialog is dismissed.
            onSubmit(input.text.toString())
            dialog.dismiss()
        }
        builder.setNegativeButton(context.getString(R.string.cancel)) { dialog, _ ->
            if (input.hasFocus() && RootController.isKeyboardVisible) ViewUtils.hideKeyboard(context)
            // cancel() runs before onCancel, so the dialog is already closing when the callback
            // fires.
            dialog.cancel()
            onCancel()
        }

        val dialog = builder.create()

        // After each edit, Submit is enabled only when the text has a non-whitespace character.
        // For example, "  " disables it and " a" enables it again.
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = !s.isBlank()
            }
        })

        return dialog
    }

    @JvmStatic
    fun createRateDialog(
        context: Context,
        message: String,
        title: String,
        onRate: () -> Unit,
        onRateLater: () -> Unit,
        onNeedsWork: () -> Unit
    ): AlertDialog {
        // like_it is the positive button and calls onRate. ask_me_later is the neutral button and
        // calls onRateLater. needs_work is the negative button and calls onNeedsWork.
        return createThreeButtonDialog(
            context,
            message,
            title,
            context.getString(R.string.like_it),
            context.getString(R.string.ask_me_later),
            context.getString(R.string.needs_work),
            onRate,
            onRateLater,
            onNeedsWork
        )
    }

    @JvmStatic
    fun createUpdateDialog(
        context: Context,
        message: String,
        title: String,
        onUpdate: () -> Unit,
        onSkipThisVersion: () -> Unit
    ): AlertDialog {
        // There is no negative button and the dialog is non-cancelable, so the user must choose
        // update or skip_this_version.
        return MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(context.getString(R.string.update)) { _, _ -> onUpdate() }
            .setNeutralButton(context.getString(R.string.skip_this_version)) { _, _ -> onSkipThisVersion() }
            .create()
    }

    @JvmStatic
    fun showMessageWithShowAll(
        context: Context,
        message: String,
        title: String?,
        onOk: () -> Unit,
        onShowAll: () -> Unit
    ) {
        // Same link setup as showLinkedMessage, plus a neutral show_all button that calls
        // onShowAll.
        val spanned = SpannableString(message)
        Linkify.addLinks(spanned, Linkify.ALL)

        val builder = MaterialAlertDialogBuilder(context).apply {
            if (!title.isNullOrEmpty()) setTitle(title)
        }

        val dialog = builder
            .setMessage(spanned)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> onOk() }
            .setNeutralButton(context.getString(R.string.show_all)) { _, _ -> onShowAll() }
            .create()

        dialog.show()
        dialog.findViewById<TextView>(android.R.id.message)?.apply {
            movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
