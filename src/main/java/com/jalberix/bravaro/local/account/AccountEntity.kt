package com.jalberix.bravaro.local.account

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored account (resource) of the signed-in user.
 */
@Entity(tableName = "accounts")
data class AccountEntity(
    @PrimaryKey
    val id: Long,
    val name: String?
)

/**
 * A stored driver of the account.
 */
@Entity(tableName = "drivers")
data class DriverEntity(
    @PrimaryKey
    val id: Long,
    val name: String?
)

/**
 * A stored user of the account.
 */
@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey
    val id: Long,
    val name: String?
)
