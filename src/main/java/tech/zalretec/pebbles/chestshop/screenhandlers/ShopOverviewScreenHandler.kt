/*
 * Builds a six-row chest menu listing the viewing player's own shops, with page buttons and a
 * button to claim money owed to them. Each page is redrawn from scratch by setupPage. It clears
 * every slot, takes a slice of ShopCreator.shops, puts one item per shop into the middle rows and
 * redraws the bottom-row controls. Clicks go to method_7593, which maps the three control slots to
 * paging or to BalanceHandler.withdrawBalance. The page and maxPages fields carry state between
 * clicks.
 */
package tech.zalretec.pebbles.chestshop.screenhandlers

import kotlin.math.ceil

import net.minecraft.class_1277
import net.minecraft.class_1657
import net.minecraft.class_1707
import net.minecraft.class_1713
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_3222
import net.minecraft.class_3917
import net.minecraft.class_747

import tech.zalretec.pebbles.chestshop.shop.BalanceHandler
import tech.zalretec.pebbles.chestshop.shop.Shop
import tech.zalretec.pebbles.chestshop.shop.ShopCreator
import tech.zalretec.pebbles.chestshop.util.ConfigHandler
import tech.zalretec.pebbles.chestshop.util.PM

class ShopOverviewScreenHandler(syncId: Int, private val player: class_3222) :
    class_1707(class_3917.field_17327, syncId, player.method_31548(), class_1277(54), 6) {
    /**
     * Control slots are counted back from the end of the container: with 54 slots, next is 53,
     * previous is 45 and balance is 49, all in the last row.
     */
    val paginationNextSlot = method_7629().method_5439() - 1
    val paginationPrevSlot = method_7629().method_5439() - 9
    var page = 0

    val balanceItemSlot = method_7629().method_5439() - 5
    /**
     * 36 equals the four rows between the top row and the control row, slots 9 to 44, which
     * setShopItem fills.
     */
    var perPage = 36

    var maxPages = 0



    init {
        setupPage()
    }

    fun nextPage() {
        // maxPages is counted by the fill that drew the current page.
        if (page < maxPages - 1) {
            page++
            setupPage()
        }
    }

    fun previousPage() {
        if (page > 0) {
            page--
            setupPage()
        }
    }

    private fun setupPage() {
        // fill every slot with the background item
        for (i in 0 until method_7629().method_5439()) {
            method_7629().method_5447(i, class_1799(class_1802.field_8871))
        }
        // the shop items are filled in on the server thread, which also changes the shops
        // we want a sublist of the shops, where the page is used to index the shops
        val allShops = ShopCreator.shops.values.filter { it.owner == player.method_5845() }
        // Rounds up, so 37 shops give 2 pages and no shops give 0, which makes nextPage refuse to
        // move.
        maxPages = ceil(allShops.size.toDouble() / perPage).toInt()
        // The end index is capped at the list size, so with 37 shops page 1 is subList(36, 37) and
        // shows a single shop.
        val shops = allShops.subList(page * perPage, ((page + 1) * perPage).coerceAtMost(allShops.size))

        shops.forEachIndexed { index, shop ->
            setShopItem(index, shop)
        }
        setPagination()
        setBalanceItem()
    }

    fun setShopItem(index: Int, shop: Shop) {
        // Skips the top row, so index 0 lands in slot 9 and index 35 lands in slot 44.
        val slot = index + 9
        val shopStack = shop.shopItem.toItemStack()
        val shopType = shop.shopItem.type
        // Any type other than "sell" is labelled as a buy shop, and only sell shops get the
        // remaining-budget lore line.
        val shopName = if (shopType == "sell") {
            PM.returnStyledText("<red>Sell: ${shopStack.method_7964().string} - ${shop.shopItem.price} ${ConfigHandler.config.currencyName}")
        } else {
            PM.returnStyledText("<green>Buy: ${shopStack.method_7964().string} - ${shop.shopItem.price} ${ConfigHandler.config.currencyName}")
        }
        shopStack.method_7977(shopName)
        val loreList = mutableListOf<String>()
        loreList.add("<gray>Location: ${shop.chestLocation}")
        loreList.add("<gray>Dimension: ${shop.dimension}")
        loreList.add("<gray>Sign Location: ${shop.signLocation}")
        if (shopType == "sell") {
            loreList.add("<gray>Remaining budget: ${shop.shopItem.sellBudget}")
        }
        PM.setLore(shopStack, loreList)
        method_7629().method_5447(slot, shopStack)
    }

    fun setPagination() {
        val nextStack = class_1799(class_1802.field_8107)
        nextStack.method_7977(PM.returnStyledText("<yellow>Next page"))
        val prevStack = class_1799(class_1802.field_8107)
        prevStack.method_7977(PM.returnStyledText("<yellow>Previous page"))
        method_7629().method_5447(paginationNextSlot, nextStack)
        method_7629().method_5447(paginationPrevSlot, prevStack)
    }

    fun setBalanceItem() {
        val balanceStack = class_1799(class_1802.field_8687)
        balanceStack.method_7977(PM.returnStyledText("<yellow>Unclaimed balance: ${BalanceHandler.getBalance(player.method_5845())}"))
        val loreList = mutableListOf<String>()
        loreList.add("<gray>Click to claim")
        PM.setLore(balanceStack, loreList)
        method_7629().method_5447(balanceItemSlot, balanceStack)
    }

    /**
     * The superclass method is not called; a click on any slot other than the three control slots
     * matches no branch and does nothing here.
     */
    override fun method_7593(slotIndex: Int, button: Int, actionType: class_1713?, player: class_1657?) {
        when (slotIndex) {
            paginationNextSlot -> nextPage()
            paginationPrevSlot -> previousPage()
            balanceItemSlot -> {
                // Uses the clicking player's id from the parameter, which shadows the field, and
                // then redraws the balance item so it shows the new amount.
                BalanceHandler.withdrawBalance(player!!.method_5845())
                setBalanceItem()
            }
        }
    }
}

/**
 * Opens the overview for the player who runs /chestshop, titled by the config's overviewUiName.
 */
val shopOverviewScreenHandlerFactory = class_747({ syncId, _, player ->
    ShopOverviewScreenHandler(syncId, player as class_3222)
}, PM.returnStyledText(ConfigHandler.config.overviewUiName))
