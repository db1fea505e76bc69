/*
 * Builds a dialog listing the types from NotificationTypeAdapter but does not show it, so the
 * caller must call show() on the result.
 */
package app.notifications

import android.content.Context
import android.view.LayoutInflater

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import br.rastreasul.rastreasul.R

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jalberix.bravaro.domain.entities.NotificationType

fun showNotificationTypeDialog(
    context: Context,
    onNotificationTypeSelect: (NotificationType) -> Unit
): AlertDialog {
    val dialog = MaterialAlertDialogBuilder(context).create()
    // Inflated without a parent; setView attaches it to the dialog.
    val dialogView = LayoutInflater.from(context)
        .inflate(R.layout.dialog_notification_type_selection, null, false)
    val notificationTypesList = dialogView.findViewById<RecyclerView>(R.id.notification_types)!!
    // A row click dismisses the dialog first and then passes the chosen type to the caller's
    // callback.
    notificationTypesList.adapter = NotificationTypeAdapter(onItemClick = {
        dialog.dismiss()
        onNotificationTypeSelect(it)
    })
    dialog.setView(dialogView)
    return dialog
}
