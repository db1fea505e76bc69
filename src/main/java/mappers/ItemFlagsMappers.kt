package mappers

import app.unit.remote.NotificationMapper
import com.jalberix.bravaro.data.model.item.Trailer
import com.jalberix.bravaro.remote.model.Item

/**
 * core/update_data_flags units as UnitData; each gets the trailers that came with them.
 */
fun mapFlags(items: List<Any>, trailers: List<Any> = emptyList()): List<Any> =
    NotificationMapper.toUnits(items.filterIsInstance<Item>()).onEach { unit ->
        if (trailers.isNotEmpty()) unit.trailer = trailers.filterIsInstance<Trailer>()
    }

/** core/update_data_flags unit groups as GroupData. */
fun mapGroups(items: List<Any>): List<Any> = NotificationMapper.toGroups(items.filterIsInstance<Item>())
