/*
 * Supplies ExpirationInfo on request; the force flag has no default, so each caller must choose
 * it.
 */
package app.data

import com.jalberix.bravaro.domain.entities.ExpirationInfo

interface ExpirationProvider {
    fun getExpirationInfo(force: Boolean): ExpirationInfo
}
