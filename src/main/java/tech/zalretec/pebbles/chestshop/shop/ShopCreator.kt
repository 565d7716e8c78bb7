/*
 * Keeps every chest shop in memory keyed by location and dimension, stores each as a JSON file,
 * and runs the per-player creation flow. startSession stores a session holding an unfinished Shop,
 * advanceSession moves its state, and finalizeSession or cancelSession removes it. Finalizing
 * registers the shop, places its sign and writes its file. First use of the object creates or
 * reads the shop folder and starts a background loop that writes all shops to disk. That loop
 * shares the shops map with callers on other threads, which is why the map is synchronized.
 */
package tech.zalretec.pebbles.chestshop.shop

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.io.File
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.minecraft.class_1767
import net.minecraft.class_1792
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2383
import net.minecraft.class_2551
import net.minecraft.class_2561
import net.minecraft.class_2625
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.minecraft.class_8242

import tech.zalretec.pebbles.chestshop.ChestShop
import tech.zalretec.pebbles.chestshop.util.ConfigHandler
import tech.zalretec.pebbles.chestshop.util.PM

object ShopCreator {

    /**
     * Keyed by generateCompoundKey; a second shop with the same key replaces the first.
     */
    val shops: MutableMap<String, Shop> = Collections.synchronizedMap(mutableMapOf())
    /**
     * One pending session per player UUID string; starting a new one overwrites the old.
     */
    val sessions: MutableMap<String, ShopCreationSession> = ConcurrentHashMap()
    val gson: Gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
    /**
     * A relative path, so the files are placed under the process's working directory.
     */
    val shopFolder = "config/pebbles-chestshop/shops/"

    init {
        val shopFolderFile = File(shopFolder)
        if (!shopFolderFile.exists()) {
            shopFolderFile.mkdirs()
        } else {
            // An existing folder is read at once so shops are in memory before first use; a newly
            // created folder has nothing to read.
            reloadAllShops()
        }
        // Save all shops every five minutes
        CoroutineScope(Dispatchers.IO).launch {
            // The first save runs immediately, then the thread sleeps 300000 ms between passes;
            // the loop never exits.
            while (true) {
                saveAllShops()
                Thread.sleep(300000)
            }
        }
    }

    /**
     * Example: location "10, 64, -5" and dimension "d" give "10, 64, -5:d".
     */
    fun generateCompoundKey(location: String, dimension: String): String {
        return "$location:$dimension"
    }

    fun reloadAllShops() {
        // Cleared first so that shops whose files are gone do not remain after a reload.
        shops.clear()
        val shopFolderFile = File(shopFolder)
        if (!shopFolderFile.exists()) {
            shopFolderFile.mkdirs()
            return
        } else {
            // Each file in the folder is parsed as one Shop; if two files produce the same key,
            // only the one read last is kept. A null listing reads nothing.
            shopFolderFile.listFiles()?.forEach { shopFile ->
                val shopString = shopFile.readText()
                val shop = gson.fromJson(shopString, Shop::class.java)
                val key = generateCompoundKey(shop.chestLocation, shop.dimension)
                shops[key] = shop
            }
        }

    }

    fun startSession(player: String, chestLocation: String, shopItem: ShopItem) {
        val onlinePlayer = ChestShop.server!!.method_3760().method_14602(UUID.fromString(player))
        // The !! throws when the player is not found, so a session can only be started for a
        // player who is present.
        val dimension = onlinePlayer?.method_37908()?.method_27983()?.method_29177()?.method_12832()!!
        val session = ShopCreationSession(player, ShopCreationState.INITIAL, Shop(player, chestLocation, dimension, shopItem))
        // Replaces any earlier session; that session's pending timeout sees it is no longer the
        // stored one and does nothing.
        sessions[player] = session
        // After two minutes this session is cancelled unless it is still INITIAL or has been
        // finished or replaced.
        session.timeout()
    }

    fun advanceSession(player: String, newState: ShopCreationState) {
        val session = sessions[player]
        // If the player has no session, nothing changes.
        session?.state = newState
    }

    fun cancelSession(player: String) {
        sessions.remove(player)
    }

    fun finalizeSession(player: String) {
        // Removed before anything else, so a timeout that fires later finds no matching session
        // and sends no timeout message.
        val session = sessions.remove(player)
        if (session?.shop != null) {
            val shop = session.shop!!
            val key = generateCompoundKey(shop.chestLocation, shop.dimension)
            shops[key] = shop
            val onlinePlayer = ChestShop.server!!.method_3760().method_14602(UUID.fromString(player))
            onlinePlayer?.method_7353(PM.returnStyledText("${ConfigHandler.config.message.prefix} ${ConfigHandler.config.message.creator.shopCreationComplete}"), false)
            // The sign is placed before the save because placeSign sets signLocation, which the
            // saved file should include.
            placeSign(shop)
            saveShop(shop)
        }
    }

    fun saveShop(shop: Shop) {
        // The file name is the owner followed by the location; for example, owner "abc" at "10,
        // 64, -5" gives "abc10, 64, -5.json". The dimension is not part of the name.
        val shopFile = File(shopFolder + shop.owner + shop.chestLocation + ".json")
        val shopString = gson.toJson(shop)
        shopFile.writeText(shopString)
    }

    fun saveAllShops() {
        // The save loop runs on an IO thread, so the map is held while it is walked.
        synchronized(shops) {
            for (shop in shops.values) {
                saveShop(shop)
            }
        }
    }

    fun deleteShop(shop: Shop) {
        // Uses the same path rule as saveShop, so this removes the file written there.
        val shopFilePath = "$shopFolder${shop.owner}${shop.chestLocation}.json"
        val shopFile = File(shopFilePath)
        shopFile.delete()
        val shopKey = generateCompoundKey(shop.chestLocation, shop.dimension)

        val remainingBudget = shop.shopItem.sellBudget
        // Only sell shops return their unspent budget to the owner, and only when the budget is
        // above zero; for example, a budget of 250 adds 250.0.
        if (shop.shopItem.type == "sell" && remainingBudget != null) {
            if (remainingBudget > 0) BalanceHandler.addBalance(shop.owner, shop.shopItem.sellBudget!!.toDouble())
        }
        // Removed by key, so whichever shop holds that chest and dimension is dropped.
        shops.remove(shopKey)
    }

    private fun placeSign(shop: Shop) {
        val onlinePlayer = ChestShop.server!!.method_3760().method_14602(UUID.fromString(shop.owner))
        // chestLocation must read "x, y, z" with comma-space separators; any other text throws in
        // split or toInt.
        val coordinates = shop.chestLocation.split(", ").map { it.toInt() }
        val chestPos = class_2338(coordinates[0], coordinates[1], coordinates[2])
        val world = onlinePlayer!!.method_37908()

        // The sign is placed in the owner's current world, so that world must match the shop's
        // dimension. The shop is already registered by this point and stays registered.
        if (world.method_27983().method_29177().method_12832() != shop.dimension) {
            onlinePlayer.method_7353(PM.returnStyledText("${ConfigHandler.config.message.prefix} <red>You must be in the same dimension as the shop to create a sign</red>"), false)
            sessions.remove(shop.owner)
            return
        }

        val chestState = world.method_8320(chestPos)
        val chestFacing = chestState.method_11654(class_2383.field_11177)
        // The sign goes on the neighbouring block in the direction read from the chest's
        // class_2383.field_11177 property, and the same value is used for the sign's
        // class_2551.field_11726.
        val signPos = chestPos.method_10093(chestFacing)

        // An occupied block is left untouched; the shop then stays without a sign and without a
        // signLocation.
        if (!world.method_22347(signPos)) {
            onlinePlayer.method_7353(PM.returnStyledText("${ConfigHandler.config.message.prefix} <red>The block in front of the chest must be empty to place the sign</red>"), false)
            return
        }

        world.method_8652(signPos, class_2246.field_10187.method_9564().method_11657(class_2551.field_11726, chestFacing), 3)

        val signEntity = world.method_8321(signPos)

        // Sign text
        val shopItem: class_1792 = class_7923.field_41178.method_10223(class_2960(shop.shopItem.item))

        // The text and signLocation are set only when the new block entity is a class_2625.
        if (signEntity is class_2625) {
            // Any type other than "buy" gets the sell row.
            val row1Text = if (shop.shopItem.type == "buy")
                ConfigHandler.config.message.creator.shopSignBuyRow
            else
                ConfigHandler.config.message.creator.shopSignSellRow

            val messages = arrayOf<class_2561>(
                PM.returnStyledText(row1Text),
                PM.returnStyledText("<aqua><b>${shopItem.method_7848().string}<b></aqua>"),
                PM.returnStyledText("<black><b>${shop.shopItem.price}</b></black>"),
                PM.returnStyledText("<yellow>${onlinePlayer.method_5477().string}</yellow>")
            )

            // The filtered text is a copy of the regular text
            val signText = class_8242(messages, messages.clone(), class_1767.field_7963, false)

            // Both calls receive the same text, first with true and then with false.
            signEntity.method_49840(signText, true)
            signEntity.method_49840(signText, false)

            // set Shop signLocation
            shop.signLocation = signPos.method_23854()
        }
    }
}
