package app.usecase

import app.data.PreferencesStore
import app.error.ApiError
import app.result.Either
import app.result.left
import app.result.right
import app.session.SessionLocal
import app.settings.AppSettingsLocal
import app.units2.RemoteApi
import com.jalberix.bravaro.domain.entities.UnitIconsModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * The unit icon library: the icons with the address and session to load them by. The library is
 * fetched from the server the first time and kept in the app settings.
 */
class ServiceModule(
    private val preferencesStore: PreferencesStore,
    private val sessionLocal: SessionLocal,
    private val appSettingsLocal: AppSettingsLocal,
    private val remoteApi: RemoteApi
) {
    fun load(): Flow<Either<ApiError, UnitIconsModel>> = flow {
        val result = try {
            if (appSettingsLocal.getUnitIcons().isEmpty()) {
                appSettingsLocal.setUnitIcons(remoteApi.getUnitIcons(sessionLocal.sid()))
            }
            right(preferencesStore.getUnitIcons(sessionLocal.sid()))
        } catch (e: Exception) {
            left(ApiError.Reason(e.message ?: e.toString()))
        }
        emit(result)
    }.flowOn(Dispatchers.IO)
}
