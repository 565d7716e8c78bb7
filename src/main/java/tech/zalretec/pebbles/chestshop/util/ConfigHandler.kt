/*
 * Loads the chest shop settings from a JSON file the first time the object is used, and writes a
 * file of defaults if none exists yet. After that, reload rereads the file on demand. Every
 * setting has a default in the nested data classes, so a fresh install gets a complete, editable
 * file.
 */
package tech.zalretec.pebbles.chestshop.util

import com.google.gson.GsonBuilder
import java.io.File

object ConfigHandler {
    /**
     * The path is relative, so it resolves against the server process's working directory.
     */
    val configFile = File("config/pebbles-chestshop/config.json")
    /**
     * Starts as all defaults and is replaced whenever the file is parsed, so callers should read
     * this property each time rather than keep their own copy.
     */
    var config: Config = Config()
    val gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
    /**
     * Runs once, on the first access to the object, before any caller can read config.
     */
    init {
        if (configFile.exists()) {
            val configString = configFile.readText()
            config = gson.fromJson(configString, Config::class.java)
        } else {
            // The parent folders must exist before the file can be created.
            configFile.parentFile.mkdirs()
            configFile.createNewFile()
            val configString = gson.toJson(config)
            configFile.writeText(configString)
        }
    }

    /**
     * Unlike init, this never creates the file, so a deleted file makes readText throw and leaves
     * config unchanged.
     */
    fun reload() {
        val configString = configFile.readText()
        config = gson.fromJson(configString, Config::class.java)
    }

    /**
     * Message strings in these classes use MiniMessage tags for colour and clicks.
     */
    data class Config(
        val economy: String = "impactor",
        val currencyName: String = "PokeDollar",
        val configItem: String = "minecraft:paper",
        val overviewUiName: String = "<blue>Chestshop Overview</blue>",
        val message: Message = Message()
    )

    data class Message(
        val prefix: String = "<green>[ChestShop]</green>",
        val creator: Creator = Creator(),
        val interactions: Interactions = Interactions()
    )

    /**
     * Texts shown during shop creation; the click tags run or suggest /chestshop subcommands.
     */
    data class Creator(
        val emptyChest: String = "<red>The chest is empty!</red>",
        val mismatchedItems: String = "<red>The chest contains mismatched items!</red>",
        val shopCreationInProgress: String = "<red>Shop creation already in progress!</red>",
        val shopCreationStarted: String = "<green>Shop creation started!</green>",
        val shopCreationSelectType: String = "<aqua>Select shop type:</aqua> <green><click:run_command:'/chestshop settype buy'>[BUY]</click></green> or <red><click:run_command:'/chestshop settype sell'>[SELL]</click></red>",
        val shopCreationSetPrice: String = "<aqua>Click <green><click:suggest_command:'/chestshop setprice '>[HERE]</click></green> to set a price.",
        val shopCreationSetSellBudget: String = "<aqua>Click <green><click:suggest_command:'/chestshop setsellbudget '>[HERE]</click></green> to set a sell budget.",
        val shopCreationTimeout: String = "<red>Shop creation session timed out!</red>",
        val shopCreationCancelled: String = "<red>Shop creation session cancelled!</red>",
        val shopCreationComplete: String = "<green>Shop created!</green>",
        val shopAlreadyExists: String = "<red>A shop already exists here!</red>",
        val shopSignBuyRow: String = "<green>[BUY]</green>",
        val shopSignSellRow: String = "<red>[SELL]</red>"
    )

    /**
     * Texts shown when players use, fill or remove an existing shop.
     */
    data class Interactions(
        val noPermission: String = "<red>You do not have permission to do that!</red>",
        val doubleChest: String = "<red>Double chests are not supported!</red>",
        val shopOutOfBudget: String = "<red>Shop ran out of budget!</red>",
        val ownShop: String = "<red>You cannot buy from your own shop!</red>",
        val notEnoughItem: String = "<red>You do not have enough items!</red>",
        val chestFull: String = "<red>The chest is full!</red>",
        val shopRemoved: String = "<red>Shop removed!</red>",
        val unclaimedBalance: String = "<color:#ff99be>You have unclaimed chest shop balance. Type /chestshop or click <color:#2fff24><u><click:run_command:'/chestshop'>[HERE]</click></u></color></color>"

    )
}
