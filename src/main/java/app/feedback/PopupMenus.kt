/*
 * Builds and shows PopupMenus anchored to the end edge of a view: menus for geofences, geofence
 * groups, unit groups and unit info, plus a plain interval menu. Each of these, except the
 * interval menu, inflates a menu resource and adjusts its items from caller flags and
 * FeatureFlags. Two helpers do the work for each item. decorateMenuItem keeps an item visible but
 * enables it or greys it out, while decorateMenuItemVisibility shows or hides it with the active
 * colors. Those menus then call forceShowIcons so the tinted icons appear, attach the caller's
 * click listener, and show the popup last.
 */
package app.feedback

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.core.content.res.ResourcesCompat
import br.rastreasul.rastreasul.R
import flags.FeatureFlags

object PopupMenus {

    /**
     * Forces the PopupMenu to show icons via reflection on its internal mPopup field.
     */
    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    @JvmStatic
    fun forceShowIcons(popup: PopupMenu) {
        // Looks up setForceShowIcon on the runtime class of the popup's helper object and calls it
        // with true. Any failure, such as a missing field or method, is caught and printed, so the
        // popup still opens, only without forced icons.
        try {
            val fMenuHelper = PopupMenu::class.java.getDeclaredField("mPopup")
            fMenuHelper.isAccessible = true
            val menuHelper = fMenuHelper.get(popup)
            // Boolean::class.java is the primitive boolean type, which matches a
            // setForceShowIcon(boolean) signature. The boxed java.lang.Boolean would not match.
            val argTypes = arrayOf<Class<*>>(Boolean::class.java)
            menuHelper.javaClass
                .getDeclaredMethod("setForceShowIcon", *argTypes)
                .invoke(menuHelper, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Keeps the item visible and toggles whether it is enabled. A disabled item gets disabledColor
     * on both icon and title. An enabled item gets activeColor on the icon and menuItemColor on
     * the title. If the item or the icon is null, the item is left unchanged.
     */
    @JvmStatic
    fun decorateMenuItem(
        menuItem: MenuItem?,
        icon: Drawable?,
        isDisabled: Boolean,
        activeColor: Int,
        disabledColor: Int,
        menuItemColor: Int
    ) {
        if (menuItem == null || icon == null) return

        menuItem.isEnabled = !isDisabled
        val title = SpannableString(menuItem.title)
        if (isDisabled) {
            // mutate() keeps the color filter from reaching other drawables that share the same
            // resource state.
            icon.mutate().setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN)
            // The span covers the whole title, from 0 to its length.
            title.setSpan(ForegroundColorSpan(disabledColor), 0, title.length, 0)
        } else {
            icon.mutate().setColorFilter(activeColor, PorterDuff.Mode.SRC_IN)
            title.setSpan(ForegroundColorSpan(menuItemColor), 0, title.length, 0)
        }

        // The tinted icon and the new spanned copy of the title must be assigned back, because the
        // item's own title object is never modified.
        menuItem.icon = icon
        menuItem.title = title
    }

    /**
     * Unlike decorateMenuItem, this never disables or greys out an item. isHidden only toggles
     * visibility, the icon always gets activeColor and the title always gets menuItemColor. If the
     * item or the icon is null, the item is left unchanged, including its visibility.
     */
    @JvmStatic
    fun decorateMenuItemVisibility(
        menuItem: MenuItem?,
        icon: Drawable?,
        isHidden: Boolean,
        activeColor: Int,
        menuItemColor: Int
    ) {
        if (menuItem == null || icon == null) return

        menuItem.isVisible = !isHidden
        val title = SpannableString(menuItem.title)
        icon.mutate().setColorFilter(activeColor, PorterDuff.Mode.SRC_IN)
        title.setSpan(ForegroundColorSpan(menuItemColor), 0, title.length, 0)

        menuItem.icon = icon
        menuItem.title = title
    }

    @JvmStatic
    fun showGeofenceMenu(
        v: View,
        isDescriptionAvailable: Boolean,
        isVisible: Boolean,
        canEdit: Boolean,
        canCreateNotification: Boolean,
        canCopy: Boolean,
        listener: PopupMenu.OnMenuItemClickListener
    ) {
        // Gravity.END aligns the popup with the end edge of the anchor view v.
        val popup = PopupMenu(v.context, v, Gravity.END)
        val inflater: MenuInflater = popup.menuInflater
        inflater.inflate(R.menu.geofences_crud_menu, popup.menu)

        val menuItemColor = ResourcesCompat.getColor(v.context.resources, R.color.text_default, null)
        val activeColor = ResourcesCompat.getColor(v.context.resources, R.color.colorPrimary, null)
        val criticalColor = ResourcesCompat.getColor(v.context.resources, R.color.text_critical, null)
        val disabledColor = ResourcesCompat.getColor(v.context.resources, R.color.text_disabled, null)

        // R.menu.geofences_crud_menu must contain this item, or the !! below throws. The label and
        // icon offer the opposite of the current state: a visible geofence gets the make-invisible
        // action.
        val itemMakeVisibility = popup.menu?.findItem(R.id.itemMakeVisibility)
        if (isVisible) {
            itemMakeVisibility!!.title = v.context.getString(R.string.popup_make_geofence_invisible)
            itemMakeVisibility.icon = v.context.getDrawable(R.drawable.ic_geofence_invisible)
        } else {
            itemMakeVisibility!!.title = v.context.getString(R.string.popup_make_geofence_visible)
            itemMakeVisibility.icon = v.context.getDrawable(R.drawable.ic_geofence_visible)
        }

        val itemShowDescription = popup.menu?.findItem(R.id.itemShowDescription)
        if (isDescriptionAvailable) {
            itemShowDescription!!.title = v.context.getString(R.string.popup_geofence_show_description)
        } else {
            itemShowDescription!!.title = v.context.getString(R.string.popup_geofence_empty_description)
        }
        // Hidden only when the user cannot edit and there is no description. With canEdit=true and
        // no description, isHidden is false and the item shows the empty-description label. With
        // canEdit=false and no description, it is hidden.
        decorateMenuItemVisibility(
            itemShowDescription,
            v.getContext().getDrawable(R.drawable.ic_description),
            !canEdit && !isDescriptionAvailable,
            activeColor,
            menuItemColor
        )

        decorateMenuItemVisibility(
            popup.menu?.findItem(R.id.itemEditGeofence),
            v.getContext().getDrawable(R.drawable.ic_edit),
            !canEdit,
            activeColor,
            menuItemColor
        )

        // Copy is greyed out rather than hidden when either permission is missing. For example,
        // canEdit=true and canCopy=false still disables it.
        decorateMenuItem(
            popup.menu?.findItem(R.id.itemCopyGeofence),
            v.getContext().getDrawable(R.drawable.ic_copy),
            (!canEdit || !canCopy),
            activeColor,
            disabledColor,
            menuItemColor
        )

        // Hidden when notifications cannot be created or the live-tracking flag is on. For
        // example, canCreateNotification=true with live tracking on still hides it.
        decorateMenuItemVisibility(
            popup.menu?.findItem(R.id.itemCreateNotification),
            v.getContext().getDrawable(R.drawable.ic_geofence_notifications),
            (!canCreateNotification || FeatureFlags.getLiveTracking()),
            activeColor,
            menuItemColor
        )


        // Delete passes criticalColor as the active color, so only its icon is tinted critical
        // while its title keeps the default color.
        decorateMenuItemVisibility(
            popup.menu?.findItem(R.id.itemDelete),
            v.getContext().getDrawable(R.drawable.ic_geofence_delete),
            !canEdit,
            criticalColor,
            menuItemColor
        )

        // Icons are forced and the listener attached before show(), so the first frame already has
        // tinted icons and clicks are handled.
        forceShowIcons(popup)
        popup.setOnMenuItemClickListener(listener)
        popup.show()
    }

    /**
     * Same rules as showGeofenceMenu, except that the visibility toggle is optional and this menu
     * decorates no copy item.
     */
    @JvmStatic
    fun showGeofenceGroupMenu(
        v: View,
        isDescriptionAvailable: Boolean,
        hasVisibilityToggle: Boolean,
        isVisible: Boolean,
        canEdit: Boolean,
        canCreateNotification: Boolean,
        listener: PopupMenu.OnMenuItemClickListener
    ) {
        val popup = PopupMenu(v.context, v, Gravity.END)
        val inflater: MenuInflater = popup.menuInflater
        inflater.inflate(R.menu.geofences_group_crud_menu, popup.menu)

        val activeColor = ResourcesCompat.getColor(v.context.resources, R.color.colorPrimary, null)
        val criticalColor = ResourcesCompat.getColor(v.context.resources, R.color.text_critical, null)
        val menuItemColor = ResourcesCompat.getColor(v.context.resources, R.color.text_default, null)

        val itemMakeVisibility = popup.menu?.findItem(R.id.itemMakeVisibility)
        if (hasVisibilityToggle) {
            if (isVisible) {
                itemMakeVisibility!!.title = v.context.getString(R.string.popup_make_geofence_invisible)
                itemMakeVisibility.icon = v.context.getDrawable(R.drawable.ic_geofence_invisible)
            } else {
                itemMakeVisibility!!.title = v.context.getString(R.string.popup_make_geofence_visible)
                itemMakeVisibility.icon = v.context.getDrawable(R.drawable.ic_geofence_visible)
            }
        } else {
            // Without a toggle the item is hidden and isVisible is ignored. Here a missing item is
            // tolerated by the safe call, while the branch above requires the item through !!.
            itemMakeVisibility?.isVisible = false
        }

        val itemShowDescription = popup.menu?.findItem(R.id.itemShowDescription)
        if (isDescriptionAvailable) {
            itemShowDescription!!.title = v.context.getString(R.string.popup_geofence_show_description)
        } else {
            itemShowDescription!!.title = v.context.getString(R.string.popup_geofence_empty_description)
        }
        decorateMenuItemVisibility(
            itemShowDescription,
            v.getContext().getDrawable(R.drawable.ic_description),
            !canEdit && !isDescriptionAvailable,
            activeColor,
            menuItemColor
        )

        decorateMenuItemVisibility(
            popup.menu?.findItem(R.id.itemEditGeofence),
            v.getContext().getDrawable(R.drawable.ic_edit),
            !canEdit,
            activeColor,
            menuItemColor
        )

        decorateMenuItemVisibility(
            popup.menu?.findItem(R.id.itemCreateNotification),
            v.getContext().getDrawable(R.drawable.ic_geofence_notifications),
            (!canCreateNotification || FeatureFlags.getLiveTracking()),
            activeColor,
            menuItemColor
        )

        decorateMenuItemVisibility(
            popup.menu?.findItem(R.id.itemDelete),
            v.getContext().getDrawable(R.drawable.ic_geofence_delete),
            !canEdit,
            criticalColor,
            menuItemColor
        )

        forceShowIcons(popup)
        popup.setOnMenuItemClickListener(listener)
        popup.show()
    }

    @JvmStatic
    fun showIntervalMenu(v: View, listener: PopupMenu.OnMenuItemClickListener) {
        val popup = PopupMenu(v.context, v, Gravity.END)
        val inflater: MenuInflater = popup.menuInflater
        inflater.inflate(R.menu.interval, popup.menu)
        popup.setOnMenuItemClickListener(listener)
        popup.show()
    }

    @JvmStatic
    fun showUnitGroupMenu(
        v: View,
        isSendCommandEnabled: Boolean,
        isShareEnabled: Boolean,
        isCreateReportEnabled: Boolean,
        listener: PopupMenu.OnMenuItemClickListener
    ) {
        val popup = PopupMenu(v.context, v, Gravity.END)
        val inflater: MenuInflater = popup.menuInflater
        inflater.inflate(R.menu.unit_group_actions, popup.menu)

        val activeColor = ResourcesCompat.getColor(v.context.resources, R.color.colorPrimary, null)
        val disabledColor = ResourcesCompat.getColor(v.context.resources, R.color.text_disabled, null)
        val menuItemColor = ResourcesCompat.getColor(v.context.resources, R.color.text_default, null)

        // Share is greyed out when the share-location feature flag is off or the caller passes
        // isShareEnabled=false.
        decorateMenuItem(
            popup.menu?.findItem(R.id.itemShareLocation),
            v.getContext().getDrawable(R.drawable.ic_popup_share_location),
            (!FeatureFlags.isShareLocationEnabled() || !isShareEnabled),
            activeColor,
            disabledColor,
            menuItemColor
        )

        decorateMenuItem(
            popup.menu?.findItem(R.id.itemSendCommand),
            v.getContext().getDrawable(R.drawable.ic_popup_send_command),
            !isSendCommandEnabled,
            activeColor,
            disabledColor,
            menuItemColor
        )

        decorateMenuItem(
            popup.menu?.findItem(R.id.itemMakeReport),
            v.getContext().getDrawable(R.drawable.ic_make_report),
            !isCreateReportEnabled,
            activeColor,
            disabledColor,
            menuItemColor
        )
        // When reports are off, the report item has already been decorated as enabled or greyed
        // above, and is now hidden. isHidden is always true in this branch. For example, with
        // reports off and isCreateReportEnabled=true, the item is first enabled and then hidden.
        if (!FeatureFlags.isReportsEnabled()) {
            decorateMenuItemVisibility(
                popup.menu?.findItem(R.id.itemMakeReport),
                v.getContext().getDrawable(R.drawable.ic_make_report),
                !FeatureFlags.isReportsEnabled(),
                activeColor,
                menuItemColor
            )
        }

        forceShowIcons(popup)
        popup.setOnMenuItemClickListener(listener)
        popup.show()
    }

    @JvmStatic
    fun showUnitInfoMenu(
        v: View,
        isSendCommandEnabled: Boolean,
        isCreateReportEnabled: Boolean,
        isShowNavigationAppsEnabled: Boolean,
        isBuildTrackEnabled: Boolean,
        listener: PopupMenu.OnMenuItemClickListener
    ) {
        val popup = PopupMenu(v.context, v, Gravity.END)
        val inflater: MenuInflater = popup.menuInflater
        inflater.inflate(R.menu.unit_info_menu, popup.menu)

        val activeColor = ResourcesCompat.getColor(v.context.resources, R.color.colorPrimary, null)
        val disabledColor = ResourcesCompat.getColor(v.context.resources, R.color.text_disabled, null)
        val menuItemColor = ResourcesCompat.getColor(v.context.resources, R.color.text_default, null)

        // With tracks enabled, build-track stays visible and is greyed out when
        // isBuildTrackEnabled is false. Otherwise it is hidden by passing true as isHidden.
        if (FeatureFlags.isTracksEnabled()) {
            decorateMenuItem(
                popup.menu?.findItem(R.id.itemBuildTrack),
                v.getContext().getDrawable(R.drawable.ic_popup_build_track),
                !isBuildTrackEnabled,
                activeColor,
                disabledColor,
                menuItemColor
            )
        } else {
            decorateMenuItemVisibility(
                popup.menu?.findItem(R.id.itemBuildTrack),
                v.getContext().getDrawable(R.drawable.ic_popup_build_track),
                true,
                activeColor,
                menuItemColor
            )
        }

        decorateMenuItem(
            popup.menu?.findItem(R.id.itemSendCommand),
            v.getContext().getDrawable(R.drawable.ic_popup_send_command),
            !isSendCommandEnabled,
            activeColor,
            disabledColor,
            menuItemColor
        )

        // The report item follows the same pattern: when the reports flag is on it is greyed out
        // per isCreateReportEnabled, and when the flag is off it is hidden.
        if (FeatureFlags.isReportsEnabled()) {
            decorateMenuItem(
                popup.menu?.findItem(R.id.itemMakeReport),
                v.getContext().getDrawable(R.drawable.ic_make_report),
                !isCreateReportEnabled,
                activeColor,
                disabledColor,
                menuItemColor
            )
        } else {
            decorateMenuItemVisibility(
                popup.menu?.findItem(R.id.itemMakeReport),
                v.getContext().getDrawable(R.drawable.ic_make_report),
                true,
                activeColor,
                menuItemColor
            )
        }

        decorateMenuItem(
            popup.menu?.findItem(R.id.itemNavigationApps),
            v.getContext().getDrawable(R.drawable.ic_popup_navigation_apps),
            !isShowNavigationAppsEnabled,
            activeColor,
            disabledColor,
            menuItemColor
        )

        // isShowNavigationAppsEnabled governs three items: navigation apps, share location and
        // copy coordinates. Passing false greys out all three. Share is also greyed out whenever
        // the share-location flag is off.
        decorateMenuItem(
            popup.menu?.findItem(R.id.itemShareLocation),
            v.getContext().getDrawable(R.drawable.ic_popup_share_location),
            (!FeatureFlags.isShareLocationEnabled() || !isShowNavigationAppsEnabled),
            activeColor,
            disabledColor,
            menuItemColor
        )

        decorateMenuItem(
            popup.menu?.findItem(R.id.copyCoordinates),
            v.getContext().getDrawable(R.drawable.ic_popup_copy_coordinates),
            !isShowNavigationAppsEnabled,
            activeColor,
            disabledColor,
            menuItemColor
        )

        // As in the other menus, icons are forced and the listener is attached before the popup is
        // shown.
        forceShowIcons(popup)
        popup.setOnMenuItemClickListener(listener)
        popup.show()
    }
}
