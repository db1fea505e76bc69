/*
 * Declares what the screen consumes: section and event flows plus the load and update actions,
 * which BralaViaViewModel implements with its use cases.
 */
package app.bralavia

import androidx.lifecycle.ViewModel
import com.jalberix.bravaro.domain.entities.InfoSectionItem
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

abstract class BralaViaViewModelBase: ViewModel() {
    abstract val sections: StateFlow<List<InfoSectionItem>>
    abstract val events: SharedFlow<BralaViaViewModel.InfoSectionEvent>
    abstract fun loadSections()
    abstract fun updateSection(infoSectionItem: InfoSectionItem)
}
