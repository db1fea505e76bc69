package properties

import app.error.ApiError
import app.result.Either
import app.result.left
import app.result.right
import app.session.SessionLocal
import app.units2.RemoteApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/** Changes a unit's name, icon (a library file) and icon rotation on the server; a null value is left as it is. */
class UpdateUnitProperties(private val remoteApi: RemoteApi, private val sessionLocal: SessionLocal) {

    fun update(id: Long, name: String?, iconUrl: String?, iconRotate: Boolean?): Flow<Either<ApiError, Unit>> = flow {
        val result = try {
            remoteApi.updateUnitProperty(id, name, iconUrl, iconRotate, sessionLocal.sid())
            right(Unit)
        } catch (e: Exception) {
            left(ApiError.Reason(e.message ?: e.toString()))
        }
        emit(result)
    }.flowOn(Dispatchers.IO)
}
