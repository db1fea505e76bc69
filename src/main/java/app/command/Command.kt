/*
 * Holds one command a unit offers; template and notAvailableFor are mutable so use cases can fill
 * them in after loading.
 */
package app.command

import com.jalberix.bravaro.domain.entities.AppUnit
import app.result.Named

data class Command(
    override val name: String,
    val commandType: String,
    val connectionType: String,
    val access: Long,
    val params: String,
    var template: CommandTemplate2? = null,
    val notAvailableFor: MutableList<AppUnit> = mutableListOf()
): Named()
