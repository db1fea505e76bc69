/*
 * Supplies the rows of a notification type picker list, each pairing an icon with a
 * NotificationType. The set of rows is fixed once at construction from FeatureFlags, so flag
 * changes made later do not affect an adapter that already exists. Binding resolves the display
 * name from the type, sets the icon, and passes row clicks to the callback given by the owner.
 */
package app.notifications

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.rastreasul.rastreasul.R

import com.jalberix.bravaro.domain.entities.NotificationType
import com.jalberix.bravaro.presentation.support.views.IconImageView

import extensions.inflate

import flags.FeatureFlags

class NotificationTypeAdapter(
    private val onItemClick: (NotificationType) -> Unit
) : RecyclerView.Adapter<NotificationTypeAdapter.NotificationTypeViewHolder>() {

    /**
     * Filled only in init and never changed afterwards, so getItemCount stays constant and no
     * change notifications are needed.
     */
    private val items: MutableList<NotificationTypeItem>

    init {
        items = mutableListOf()
        // Debug mode adds every type; otherwise each type depends on its own flag. The order is
        // fixed: geofences, speed, SOS, parameter in message. Example: with debug off and only
        // commandsEnabled true, the list has one row, PARAMETER_IN_MESSAGE.
        if (FeatureFlags.getIsDebugMode() || FeatureFlags
                .isDebugOrDriverView
        ) {
            items.add(
                NotificationTypeItem(
                    icon = R.drawable.ic_notification_type_geofences,
                    type = NotificationType.GEOFENCES
                )
            )
        }
        if (FeatureFlags.getIsDebugMode() || FeatureFlags
                .isDebugOrFleetView
        ) {
            items.add(
                NotificationTypeItem(
                    icon = R.drawable.ic_notification_type_speed,
                    type = NotificationType.SPEED
                )
            )
        }
        // The SOS row is gated by the parkingAlerts flag.
        if (FeatureFlags.getIsDebugMode() || FeatureFlags
                .parkingAlerts
        ) {
            items.add(
                NotificationTypeItem(
                    icon = R.drawable.ic_notification_type_sos,
                    type = NotificationType.SOS
                )
            )
        }
        if (FeatureFlags.getIsDebugMode() || FeatureFlags
                .commandsEnabled
        ) {
            items.add(
                NotificationTypeItem(
                    icon = R.drawable.ic_notification_type_parameter_in_message,
                    type = NotificationType.PARAMETER_IN_MESSAGE
                )
            )
        }
    }

    override fun onBindViewHolder(holder: NotificationTypeViewHolder, position: Int) {
        holder.bind(items[position], onItemClick)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NotificationTypeViewHolder {
        return NotificationTypeViewHolder(
            parent.inflate(
                R.layout.item_notification_type
            )
        )
    }

    override fun getItemCount(): Int = items.size

    class NotificationTypeViewHolder(private val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        fun bind(item: NotificationTypeItem, onItemClick: ((NotificationType) -> Unit)) {
            // Types other than the four handled here get a null name, which clears any text left
            // over from a recycled row.
            val notificationTypeName = when (item.type) {
                NotificationType.GEOFENCES -> rootView.context.getString(R.string.notification_geofences_name)
                NotificationType.SPEED -> rootView.context.getString(R.string.notification_speed_name)
                NotificationType.SOS -> rootView.context.getString(R.string.alarm_sos)
                NotificationType.PARAMETER_IN_MESSAGE -> rootView.context.getString(R.string.notification_param_in_msg_name)
                else -> null
            }
            val icon = rootView.findViewById<IconImageView?>(R.id.icon)
            icon?.setImageDrawable(rootView.context.getDrawable(item.icon))
            rootView.findViewById<TextView?>(R.id.name)?.text = notificationTypeName
            // The listener is replaced on every bind, so a recycled holder reports the type of its
            // current item. The non-null assertion throws if the layout lacks this view.
            rootView.findViewById<ViewGroup>(R.id.notification_type)!!
                .setOnClickListener { onItemClick(item.type) }
        }
    }
}
