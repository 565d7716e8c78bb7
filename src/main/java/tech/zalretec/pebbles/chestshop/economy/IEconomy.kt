/*
 * Defines balance lookup, withdrawal and deposit for a player's UUID, with amounts as Doubles.
 */
package tech.zalretec.pebbles.chestshop.economy

import java.util.UUID

interface IEconomy {
    fun getBalance(playerUUID: UUID): Double
    fun withdraw(playerUUID: UUID, amount: Double)
    fun deposit(playerUUID: UUID, amount: Double)
}
