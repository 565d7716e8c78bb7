/*
 * Keeps a shop's item as its registry id and NBT text, and rebuilds a one-count stack from the two
 * whenever the real item is needed.
 */
package tech.zalretec.pebbles.chestshop.shop

import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2960
import net.minecraft.class_7923

/**
 * The item a shop trades, as its registry id and the string form of its NBT ("null" when it has none). type is
 * "buy" or "sell"; sellBudget is only set for sell shops.
 */
data class ShopItem(
    val item: String,
    val nbt: String,
    var type: String? = null,
    var price: Int? = null,
    var sellBudget: Int? = null
) {
    /**
     * A single item with its NBT applied, built the way ProcessTransaction builds it.
     */
    fun toItemStack(): class_1799 {
        val itemStack = class_1799(class_7923.field_41178.method_10223(class_2960(item)))
        // The text null, blank text and {} all count as no NBT; any other text is parsed and set
        // on the stack.
        if (nbt != "null" && nbt != "" && nbt != "{}") {
            itemStack.method_7980(class_2522.method_10718(nbt))
        }
        return itemStack
    }
}
