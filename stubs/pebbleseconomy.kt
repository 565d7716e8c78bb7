// Stand-in for Pebbles Economy: balances in memory, each opened at 100. A withdrawal larger than the balance changes
// nothing; every deposit and withdrawal prints the new balance.
package tech.zalretec.pebbleseconomy

import java.util.UUID

class Economy {
    private val balances = HashMap<UUID, Double>()

    @Synchronized
    fun getBalance(uuid: UUID) = balances.getOrPut(uuid) { 100.0 }

    @Synchronized
    fun withdraw(uuid: UUID, amount: Double) {
        if (amount <= getBalance(uuid)) balances[uuid] = getBalance(uuid) - amount
        println("[pebbles economy] withdraw $amount from $uuid: balance ${getBalance(uuid)}")
    }

    @Synchronized
    fun deposit(uuid: UUID, amount: Double) {
        balances[uuid] = getBalance(uuid) + amount
        println("[pebbles economy] deposit $amount to $uuid: balance ${getBalance(uuid)}")
    }
}

object PebblesEconomyInitializer {
    val economy = Economy()
}
