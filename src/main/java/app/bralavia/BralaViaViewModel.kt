/*
 * Keeps the section list and a loading flag as read-only flows, filled from the callbacks of two
 * use cases. loadSections fetches and, on success, replaces the section list. updateSection saves
 * one item and, on success, publishes INFO_SECTIONS_UPDATE. A failure of either call only sets the
 * loading flag.
 */
package app.bralavia

import androidx.lifecycle.viewModelScope
import com.jalberix.bravaro.domain.entities.InfoSectionItem
import app.event.EventPublisher
import app.event.EventType
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.usecase.GetBralaViaUseCase
import app.usecase.SetBralaViaUseCase

class BralaViaViewModel(
    private val getBralaVia: GetBralaViaUseCase,
    private val setBralaVia: SetBralaViaUseCase,
    private val eventObservable: EventPublisher
) : BralaViaViewModelBase() {

    sealed interface InfoSectionEvent {
        object InfoSectionEventObject : InfoSectionEvent
    }

    private val eventsFlow = MutableSharedFlow<InfoSectionEvent>()
    override val events = eventsFlow.asSharedFlow()

    /**
     * Starts empty, so collectors see an empty list until the first successful load.
     */
    private val sectionsFlow = MutableStateFlow(emptyList<InfoSectionItem>())
    override val sections = sectionsFlow.asStateFlow()

    private val loadingFlow = MutableStateFlow(false)
    val loading = loadingFlow.asStateFlow()

    override fun loadSections() {
        // The first fold branch handles the failure side and the second the loaded list, whose
        // writes are launched on viewModelScope.
        getBralaVia.execute { either ->
            either.fold(
                { viewModelScope.launch { loadingFlow.value = true } },
                { bralaVia ->
                    viewModelScope.launch {
                        sectionsFlow.value = bralaVia
                    }
                }
            )
        }
    }

    /**
     * Success does not touch sectionsFlow here; it only publishes the update event.
     */
    override fun updateSection(infoSectionItem: InfoSectionItem) {
        setBralaVia(infoSectionItem).execute { either ->
            either.fold(
                { viewModelScope.launch { loadingFlow.value = true } },
                { eventObservable.publish(EventType.INFO_SECTIONS_UPDATE) }
            )
        }
    }
}
