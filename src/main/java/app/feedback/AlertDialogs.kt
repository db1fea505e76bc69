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
import ea.b_2
import ju.m_2
import util.ViewUtils

object AlertDialogs {

    /**
     * Shows a message whose web, email, phone and map-address patterns become tappable links; onOk
     * runs from the OK button.
     */
    @JvmStatic
    fun showLinkedMessage(
        context: Context,
        message: String,
        title: String? = null,
        onOk: () -> Unit = {}
    ) {
        val spanned = SpannableString(message)
        Linkify.addLinks(spanned, Linkify.ALL)

        val builder = b_2(context).apply {
            // An empty title is treated like null, so no title is set.
            if (!title.isNullOrEmpty()) q(title)
        }

        val dialog = builder
            .B(spanned)
            .x(false)
            .G(android.R.string.ok) { _, _ -> onOk() }
            .a()

        // The message TextView exists only after show(), so the movement method cannot be set
        // earlier; without it the link spans are drawn but ignore taps.
        dialog.show()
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
        // Yes/no dialog in the app's AlertDialog style, with no title.
        b_2(context, R.style.AlertDialog)
            .B(message)
            .H(context.getString(R.string.yes)) { _, _ -> onYes() }
            .C(context.getString(R.string.no)) { _, _ -> onNo() }
            .s()
    }

    /**
     * Builds the dialog without showing it. Labels and callbacks pair by position: positive,
     * neutral, negative.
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
        val builder = b_2(context)
        if (!title.isNullOrEmpty()) builder.q(title)

        val dialog = builder
            .B(message)
            .x(false)
            .H(positive) { _, _ -> onPositive() }
            .D(neutral) { _, _ -> onNeutral() }
            .C(negative) { _, _ -> onNegative() }
            .a()

        return dialog
    }

    @JvmStatic
    fun createFeedbackDialog(
        context: Context,
        title: String,
        viewGroup: ViewGroup,
        onSubmit: (text: String) -> Unit,
        onCancel: () -> Unit
    ): AlertDialog {
        val builder = b_2(context).q(title).x(false)
        val inflater = LayoutInflater.from(context)
        // Passing the parent with attachToRoot false lets the layout params resolve against it
        // while the dialog takes the view as its content.
        val view = inflater.inflate(R.layout.feedback_layout, viewGroup, false)
        val input = view.findViewById<EditText>(R.id.input)

        builder.L(view)
        builder.H(context.getString(R.string.submit)) { dialog, _ ->
            if (RootController.isKeyboardShown()) ViewUtils.hideKeyboard(context)
            onSubmit(input.text.toString())
            dialog.dismiss()
        }
        builder.C(context.getString(R.string.cancel)) { dialog, _ ->
            if (input.hasFocus() && RootController.isKeyboardShown()) ViewUtils.hideKeyboard(context)
            // cancel() runs before onCancel, so the callback sees the dialog already closed.
            dialog.cancel()
            onCancel()
        }

        val dialog = builder.a()

        // The watcher needs the built dialog, so it is attached after a(). getButton returns null
        // until the dialog is shown, and the submit button changes state only on edits.
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = !m_2.Z(s)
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
        // The rate labels map in order onto the positive, neutral and negative buttons.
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
        return b_2(context)
            .q(title)
            .B(message)
            .x(false)
            .H(context.getString(R.string.update)) { _, _ -> onUpdate() }
            .D(context.getString(R.string.skip_this_version)) { _, _ -> onSkipThisVersion() }
            .a()
    }

    /**
     * Same as showLinkedMessage, plus a show-all button that runs onShowAll.
     */
    @JvmStatic
    fun showMessageWithShowAll(
        context: Context,
        message: String,
        title: String?,
        onOk: () -> Unit,
        onShowAll: () -> Unit
    ) {
        val spanned = SpannableString(message)
        Linkify.addLinks(spanned, Linkify.ALL)

        val builder = b_2(context).apply {
            if (!title.isNullOrEmpty()) q(title)
        }

        val dialog = builder
            .B(spanned)
            .x(false)
            .G(android.R.string.ok) { _, _ -> onOk() }
            .D(context.getString(R.string.show_all)) { _, _ -> onShowAll() }
            .a()

        dialog.show()
        dialog.findViewById<TextView>(android.R.id.message)?.apply {
            movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
