package app.usecase

import app.data.PreferencesStore
import app.error.ApiError
import app.result.Either
import app.result.right
import app.session.SessionLocal
import com.jalberix.bravaro.domain.entities.UnitIconsModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The unit icon library: the icons with the address and session to load them by. */
class ServiceModule(private val preferencesStore: PreferencesStore, private val sessionLocal: SessionLocal) {
    fun load(): Flow<Either<ApiError, UnitIconsModel>> = flow {
        emit(right(preferencesStore.getUnitIcons(sessionLocal.sid())))
    }
}
