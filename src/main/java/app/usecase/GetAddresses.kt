package app.usecase

import app.data.AddressResolver
import com.jalberix.bravaro.domain.entities.Address
import com.jalberix.bravaro.domain.entities.Position
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * The addresses at a position, as one emission: a failed lookup is emitted as a failure.
 */
class GetAddresses(private val addressResolver: AddressResolver) {

    operator fun invoke(position: Position, distanceMeasure: String): Flow<Result<List<Address>>> = flow {
        emit(runCatching { addressResolver.getAddress(position, distanceMeasure).orEmpty() })
    }.flowOn(Dispatchers.IO)
}
