package tech.zalretec.pebbles.chestshop.economy

import java.math.BigDecimal
import java.util.UUID

import net.impactdev.impactor.api.economy.EconomyService

class ImpactorEconomy : IEconomy {
    /**
     * The service is looked up once, when this object is built, so it must already be available at
     * that point.
     */
    private val economyService: EconomyService = EconomyService.instance()

    /**
     * Gets the balance of the player with the given UUID.
     *
     * @param playerUUID The UUID of the player whose balance is to be retrieved.
     * @return The player's balance as a Double.
     */
    override fun getBalance(playerUUID: UUID): Double {
        return economyService.account(playerUUID).get().balance().toDouble()
    }

    /**
     * Withdraws the specified amount from the player's account.
     *
     * @param playerUUID The UUID of the player from whom the amount is to be withdrawn.
     * @param amount The amount to withdraw.
     */
    override fun withdraw(playerUUID: UUID, amount: Double) {
        // The BigDecimal is built from the Double's string form, so 0.1 stays 0.1 rather than
        // becoming its long binary expansion.
        economyService.account(playerUUID).get().withdraw(BigDecimal(amount.toString()))
    }

    /**
     * Deposits the specified amount into the player's account.
     *
     * @param playerUUID The UUID of the player into whose account the amount is to be deposited.
     * @param amount The amount to deposit.
     */
    override fun deposit(playerUUID: UUID, amount: Double) {
        economyService.account(playerUUID).get().deposit(BigDecimal(amount.toString()))
    }
}
