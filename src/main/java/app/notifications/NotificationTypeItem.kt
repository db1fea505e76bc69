/*
 * Pairs a drawable resource id with a notification type for one picker row.
 */
package app.notifications

import androidx.annotation.DrawableRes

import com.jalberix.bravaro.domain.entities.NotificationType

data class NotificationTypeItem(
    @DrawableRes val icon: Int,
    val type: NotificationType
)
