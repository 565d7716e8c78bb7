package tech.zalretec.pebbles.chestshop.economy

import java.util.UUID

import tech.zalretec.pebbleseconomy.Economy
import tech.zalretec.pebbleseconomy.PebblesEconomyInitializer

/**
 * Class that interacts with Pebbles Economy.
 */
class PebblesEconomy : IEconomy {
    /**
     * The economy is read from the initializer once, at construction, so it must be set before
     * this class is created.
     */
    private val economy: Economy = PebblesEconomyInitializer.economy

    /**
     * Gets the balance of a player.
     *
     * @param playerUUID The UUID of the player.
     * @return The balance of the player.
     */
    override fun getBalance(playerUUID: UUID): Double {
        return economy.getBalance(playerUUID)
    }

    /**
     * Withdraws an amount from a player's account.
     *
     * @param playerUUID The UUID of the player.
     * @param amount The amount to withdraw.
     */
    override fun withdraw(playerUUID: UUID, amount: Double) {
        // Amounts pass through unchanged as Doubles, and no rounding is applied here.
        economy.withdraw(playerUUID, amount)
    }

    /**
     * Deposits an amount into a player's account.
     *
     * @param playerUUID The UUID of the player.
     * @param amount The amount to deposit.
     */
    override fun deposit(playerUUID: UUID, amount: Double) {
        economy.deposit(playerUUID, amount)
    }
}
