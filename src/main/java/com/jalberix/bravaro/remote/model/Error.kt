package com.jalberix.bravaro.remote.model

/**
 * An error the server answered with: its code and reason. The no-argument form stands for a
 * reply that could not be read.
 */
data class Error(
    val code: Int = 0,
    val message: String = ""
)
