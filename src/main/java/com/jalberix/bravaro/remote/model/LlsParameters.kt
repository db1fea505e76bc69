/*
 * Optional parameters of an Lls, read from its "p" key; mark may be absent.
 */
package com.jalberix.bravaro.remote.model

data class LlsParameters(
    val mark: Int?
)
