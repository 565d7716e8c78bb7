// Stand-in for Impactor's economy service: one service with accounts in memory, each opened at a balance of 100.
// A withdrawal larger than the balance changes nothing; every deposit and withdrawal prints the new balance.
package net.impactdev.impactor.api.economy

import java.math.BigDecimal
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

class EconomyService private constructor() {
    private val accounts = ConcurrentHashMap<UUID, Account>()

    fun account(uuid: UUID): CompletableFuture<Account> = CompletableFuture.completedFuture(accounts.computeIfAbsent(uuid, ::Account))

    companion object {
        private val service = EconomyService()

        fun instance() = service
    }
}

class Account(private val owner: UUID) {
    private var balance = BigDecimal(100)

    fun balance() = balance

    @Synchronized
    fun withdraw(amount: BigDecimal) {
        // Short funds just leave the balance unchanged, while Impactor's withdraw returns a
        // transaction reporting the failure.
        if (amount <= balance) balance -= amount
        println("[impactor] withdraw $amount from $owner: balance $balance")
    }

    @Synchronized
    fun deposit(amount: BigDecimal) {
        balance += amount
        println("[impactor] deposit $amount to $owner: balance $balance")
    }
}
