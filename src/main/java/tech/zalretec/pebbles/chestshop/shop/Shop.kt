/*
 * Holds one chest shop's owner, chest and sign positions, dimension and traded item.
 */
package tech.zalretec.pebbles.chestshop.shop

data class Shop(
    val owner: String,
    val chestLocation: String,
    val dimension: String,
    val shopItem: ShopItem,
    var signLocation: String? = null
)
