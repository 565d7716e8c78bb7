/*
 * Keeps each player's unclaimed shop earnings in memory, keyed by an id string, and stores each
 * one as a JSON number in its own file. Balances are loaded when the object is first used and
 * saved on a background loop and at server shutdown. They are paid out through a configured
 * economy backend.
 */
package tech.zalretec.pebbles.chestshop.shop

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tech.zalretec.pebbles.chestshop.ChestShop
import tech.zalretec.pebbles.chestshop.economy.IEconomy
import tech.zalretec.pebbles.chestshop.economy.ImpactorEconomy
import tech.zalretec.pebbles.chestshop.economy.PebblesEconomy
import tech.zalretec.pebbles.chestshop.util.ConfigHandler
import tech.zalretec.pebbles.chestshop.util.PM

object BalanceHandler {
    data class Balance(
        val uuid: String,
        val balance: Double
    )

    val balances: MutableMap<String, Double> = ConcurrentHashMap()
    val gson: Gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
    val balanceFolder = "config/pebbles-chestshop/balances/"
    /**
     * Runs after the properties declared above it, which reloadAllBalances needs; economy is
     * declared below, so it is not yet set while this block runs.
     */
    init {
        reloadAllBalances()
        // Save balances every 5 minutes
        CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                saveAllBalances()
                Thread.sleep(300000)
            }
        }
    }
    /**
     * Only "impactor" selects ImpactorEconomy; "pebbleseconomy" and any other value fall back to
     * PebblesEconomy.
     */
    val economy: IEconomy = if (ConfigHandler.config.economy == "pebbleseconomy") {
        PebblesEconomy()
    } else if (ConfigHandler.config.economy == "impactor") {
        ImpactorEconomy()
    } else {
        PebblesEconomy()
    }

    fun reloadAllBalances() {
        balances.clear()
        // We need to load the balances from the files
        val balanceFolderFile = File(balanceFolder)
        if (!balanceFolderFile.exists()) {
            balanceFolderFile.mkdirs()
        } else {
            // The file name without its extension becomes the key, so a file named "<uuid>.json"
            // loads back under the same key that saveBalance wrote it to.
            balanceFolderFile.listFiles()?.forEach {
                val balanceString = it.readText()
                val balance = gson.fromJson(balanceString, Double::class.java)
                val uuid = it.nameWithoutExtension
                balances[uuid] = balance
            }
        }
    }


    fun saveBalance(player: String) {
        // A player with no entry gets no file; a zero balance is still written.
        val balance = balances[player] ?: return
        val balanceFile = File("$balanceFolder$player.json")
        val balanceString = gson.toJson(balance)
        balanceFile.writeText(balanceString)
    }

    fun saveAllBalances() {
        // Write every balance to its own file
        balances.forEach { (uuid, _) ->
            saveBalance(uuid)
        }

    }

    fun getBalance(player: String): Double {
        return balances[player] ?: 0.0
    }

    fun addBalance(player: String, amount: Double) {
        // An unknown player starts from 0.0, so adding 12.5 stores 12.5.
        balances[player] = getBalance(player) + amount

    }

    @Synchronized
    fun withdrawBalance(player: String) {
        val balance = getBalance(player)
        // If there is any balance to withdraw
        if (balance > 0) {
            economy.deposit(UUID.fromString(player), balance)
            val targetPlayer = ChestShop.server!!.method_3760().method_14602(UUID.fromString(player))
            if (targetPlayer != null) {
                targetPlayer.method_7353(PM.returnStyledText(ConfigHandler.config.message.prefix + " You have withdrawn $balance ${ConfigHandler.config.currencyName} from your chest shop balance."), false)
            }
            balances[player] = 0.0
        } else {
            // send a message if there is no balance to withdraw
            val targetPlayer = ChestShop.server!!.method_3760().method_14602(UUID.fromString(player))
            if (targetPlayer != null) {
                targetPlayer.method_7353(PM.returnStyledText(ConfigHandler.config.message.prefix + " <red>You have no balance to withdraw."), false)
            }

        }
    }
}
