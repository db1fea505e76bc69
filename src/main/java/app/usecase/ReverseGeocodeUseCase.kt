/*
 * setLocation stores the point on this same instance and returns it. run asks the resolver for the
 * formatted address and turns a null answer into an empty string.
 */
package app.usecase

import app.data.AddressResolver
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/**
 * The address of a point: `resolveAddress.setLocation(lat, lon).execute { }`.
 */
class ReverseGeocodeUseCase(
    private val addressResolver: AddressResolver
) : UseCase<String>() {
    private var latitude: Double? = null
    private var longitude: Double? = null

    /**
     * Calling run before setLocation throws, because both fields are still null.
     */
    override suspend fun run(): Either<ApiError, String> =
        right(addressResolver.getFormattedAddress(latitude!!, longitude!!).orEmpty())

    fun setLocation(latitude: Double, longitude: Double): ReverseGeocodeUseCase {
        this.latitude = latitude
        this.longitude = longitude
        return this
    }
}
