/*
 * Carries out one chest-shop trade between a player and a shop, moving one unit of the shop item
 * per call. process turns the shop's item id and stored data into a one-count stack, reads the
 * chest position from the shop's location text, and requires a single chest at that spot. A "sell"
 * trade moves the unit from the player's inventory into the chest, lowers the shop's sell budget
 * and pays the player. A "buy" trade charges the player, moves the unit from the chest to the
 * player and credits the owner through BalanceHandler. The check helpers run before the matching
 * move helpers, which rely on those checks having passed.
 */
package tech.zalretec.pebbles.chestshop.shop

import net.minecraft.class_1661
import net.minecraft.class_1799
import net.minecraft.class_2281
import net.minecraft.class_2338
import net.minecraft.class_2522
import net.minecraft.class_2595
import net.minecraft.class_2745
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_7923

import tech.zalretec.pebbles.chestshop.economy.IEconomy
import tech.zalretec.pebbles.chestshop.economy.ImpactorEconomy
import tech.zalretec.pebbles.chestshop.economy.PebblesEconomy
import tech.zalretec.pebbles.chestshop.util.ConfigHandler
import tech.zalretec.pebbles.chestshop.util.PM

class ProcessTransaction {
    /**
     * Chosen once per instance from the config: "impactor" selects ImpactorEconomy, and any other
     * value, including "pebbleseconomy", falls back to PebblesEconomy.
     */
    val economy: IEconomy = when (ConfigHandler.config.economy) {
        "pebbleseconomy" -> PebblesEconomy()
        "impactor" -> ImpactorEconomy()
        else -> PebblesEconomy()
    }
    /**
     * Locks on this instance, so trades run through the same ProcessTransaction never interleave
     * their check-then-move steps.
     */
    @Synchronized
    fun process(player: class_3222, shop: Shop) {
        // The player's value from method_5845 is compared with shop.owner, and a match stops the
        // trade with the own-shop message.
        if (player.method_5845() == shop.owner) {
            player.method_7353(PM.returnStyledText(ConfigHandler.config.message.prefix + " " + ConfigHandler.config.message.interactions.ownShop), false);
            return;
        }
        val playerInv = player.method_31548()

        // An item id that fails to parse ends the call without any message to the player.
        val shopIdentifier = class_2960.method_12829(shop.shopItem.item) ?: return
        // Count 1 means every trade moves exactly one unit.
        val shopItemStack = class_1799(class_7923.field_41178.method_10223(shopIdentifier), 1)

        val shopNbt = shop.shopItem.nbt
        // Stored data is applied only when it holds real content, so "null", "" and "{}" leave the
        // stack without extra data.
        if (shopNbt != "null" && shopNbt != "" && shopNbt != "{}") {
            shopItemStack.method_7980(class_2522.method_10718(shopNbt))
        }

        // chestLocation is "x, y, z" text, so "10, 64, -5" splits into 10, 64 and -5. A different
        // separator or a non-integer part throws here.
        val splitCoordinates = shop.chestLocation.split(", ")
        val coordinates = class_2338(
            splitCoordinates[0].toInt(),
            splitCoordinates[1].toInt(),
            splitCoordinates[2].toInt()
        )

        val chestEntity = player.method_37908().method_8321(coordinates)
        val chestBlock = chestEntity?.method_11010()

        // If no block entity is found, chestType is null and fails the single-chest test below.
        val chestType = chestBlock?.method_11654(class_2281.field_10770)

        // Only single chests are accepted as shop containers
        if (chestType != class_2745.field_12569) {
            player.method_7353(PM.returnStyledText(ConfigHandler.config.message.prefix + " Shop is malformed."), false);
            return;
        }

        // The single-chest test above has already ruled out a missing block entity before this
        // cast.
        val chestBlockEntity = chestEntity as class_2595

        val type = shop.shopItem.type
        val uuid = player.method_5667()

        when (type) {
            "sell" -> {
                // No item, budget or money moves unless all three checks pass. The else branches
                // re-test in the same order and report only the first check that fails.
                if (hasEnoughItems(playerInv, shopItemStack) && chestHasEnoughSpace(chestBlockEntity, shopItemStack) && shopHasBudget(shop)) {
                    removeItemsFromInventory(playerInv, shopItemStack)
                    insertItemIntoChest(chestBlockEntity, shopItemStack)
                    deductBudget(shop)
                    // The player is paid through the economy, while the cost is taken from the
                    // shop's sell budget and not from the owner's balance.
                    economy.deposit(uuid, shop.shopItem.price!!.toDouble())
                    player.method_7353(PM.returnStyledText(ConfigHandler.config.message.prefix + " Sold item for ${shop.shopItem.price!!} ${ConfigHandler.config.currencyName}."), false)
                } else if (!hasEnoughItems(playerInv, shopItemStack))
                    player.method_7353(PM.returnStyledText(ConfigHandler.config.message.prefix + ' ' + ConfigHandler.config.message.interactions.notEnoughItem), false)
                else if (!chestHasEnoughSpace(chestBlockEntity, shopItemStack))
                    player.method_7353(PM.returnStyledText(ConfigHandler.config.message.prefix + ' ' + ConfigHandler.config.message.interactions.chestFull), false)
                else if (!shopHasBudget(shop))
                    player.method_7353(PM.returnStyledText(ConfigHandler.config.message.prefix + ' ' + ConfigHandler.config.message.interactions.shopOutOfBudget), false)
            }
            "buy" -> {
                val balance = economy.getBalance(uuid)
                val price: Int = shop.shopItem.price!!
                // Balance is compared with price before anything moves. For example, a balance of
                // 15.0 against a price of 20 fails and reports a lack of currency.
                if (balance >= price && chestHasEnoughItems(chestBlockEntity, shopItemStack)) {
                    economy.withdraw(uuid, price.toDouble())
                    deleteItemFromChest(chestBlockEntity, shopItemStack)
                    giveItemsToPlayer(playerInv, shopItemStack)
                    // The owner is credited through BalanceHandler, not through economy.
                    BalanceHandler.addBalance(shop.owner, price.toDouble())
                    player.method_7353(PM.returnStyledText("${ConfigHandler.config.message.prefix} <grey>Bought item for $price."), false)
                } else if (economy.getBalance(uuid) < price)
                    player.method_7353(PM.returnStyledText(ConfigHandler.config.message.prefix + " <red>Not enough ${ConfigHandler.config.currencyName} to buy."), false)
                else if (!chestHasEnoughItems(chestBlockEntity, shopItemStack))
                    player.method_7353(PM.returnStyledText(ConfigHandler.config.message.prefix + " <red>Not enough items in chest to buy."), false)
            }
            else -> player.method_7353(PM.returnStyledText(ConfigHandler.config.message.prefix + " Shop is not configured properly."), false)
        }
    }

    fun hasEnoughItems(inventory: class_1661, itemStack: class_1799): Boolean {
        // A result of -1 is read as meaning no slot holds a matching stack.
        return inventory.method_7395(itemStack) != -1
    }

    fun removeItemsFromInventory(inventory: class_1661, itemStack: class_1799) {
        // Takes one unit from the same slot index that hasEnoughItems tested.
        inventory.method_5434(inventory.method_7395(itemStack), 1)
    }
    fun giveItemsToPlayer(inventory: class_1661, itemStack: class_1799) {
        inventory.method_7398(itemStack)
    }

    /**
     * One empty slot, or one stack of the same item and data below its maximum, is enough for one
     * unit.
     */
    fun chestHasEnoughSpace(chestBlockEntity: class_2595, itemStack: class_1799): Boolean {
        val size = chestBlockEntity.method_5439()
        for (i in 0 until size) {
            val chestItemStack = chestBlockEntity.method_5438(i)
            if (chestItemStack.method_7960()) return true
            if (class_1799.method_31577(chestItemStack, itemStack) && chestItemStack.method_7947() < chestItemStack.method_7914()) return true
        }
        return false
    }
    /**
     * Uses the first slot in order that is empty or holds an unfull stack of the same item and data.
     */
    fun insertItemIntoChest(chestBlockEntity: class_2595, itemStack: class_1799) {
        val size = chestBlockEntity.method_5439()
        for (i in 0 until size) {
            val chestItemStack = chestBlockEntity.method_5438(i)
            if (chestItemStack.method_7960()) {
                chestBlockEntity.method_5447(i, itemStack)
                break
            } else if (class_1799.method_31577(chestItemStack, itemStack) && chestItemStack.method_7947() < chestItemStack.method_7914()) {
                val newCount = chestItemStack.method_7947() + 1
                chestItemStack.method_7939(newCount)
                chestBlockEntity.method_5447(i, chestItemStack)
                break
            }
        }
    }
    /**
     * Looks for a single slot holding at least the stack's count, so units spread over several
     * slots are not added together. With count 1, any nonempty matching slot qualifies.
     */
    fun chestHasEnoughItems(chestBlockEntity: class_2595, itemStack: class_1799): Boolean {
        val size = chestBlockEntity.method_5439()
        for (i in 0 until size) {
            val chestItemStack = chestBlockEntity.method_5438(i)
            if (!chestItemStack.method_7960() && class_1799.method_31577(chestItemStack, itemStack) && chestItemStack.method_7947() >= itemStack.method_7947()) {
                return true
            }
        }
        return false
    }

    fun shopHasBudget(shop: Shop): Boolean {
        // A sell shop needs a set budget that covers one price. With a budget of 50 and a price of
        // 20 it passes, deductBudget leaves 30, then 10, and the next check fails. Buy shops
        // always pass, and any other type fails.
        return if (shop.shopItem.type == "sell")
            shop.shopItem.sellBudget != null && shop.shopItem.sellBudget!! >= shop.shopItem.price!!
        else if (shop.shopItem.type == "buy")
            true
        else
            false
    }
    fun deductBudget(shop: Shop) {
        if (shop.shopItem.type == "sell")
            // A null budget stays null.
            shop.shopItem.sellBudget = shop.shopItem.sellBudget?.minus(shop.shopItem.price!!)
    }

    /**
     * Uses the same test as chestHasEnoughItems, so it removes from the first slot that check
     * accepted.
     */
    fun deleteItemFromChest(chestBlockEntity: class_2595, itemStack: class_1799) {
        val size = chestBlockEntity.method_5439()
        for (i in 0 until size) {
            val chestItemStack = chestBlockEntity.method_5438(i)
            if (!chestItemStack.method_7960() && class_1799.method_31577(chestItemStack, itemStack) && chestItemStack.method_7947() >= itemStack.method_7947()) {
                chestBlockEntity.method_5434(i, itemStack.method_7947())
                break
            }
        }
    }

}
