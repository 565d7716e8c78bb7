package tech.zalretec.pebbles.chestshop.shop

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import tech.zalretec.pebbles.chestshop.ChestShop
import tech.zalretec.pebbles.chestshop.util.ConfigHandler
import tech.zalretec.pebbles.chestshop.util.PM

import java.util.UUID

/**
 * One creation session per player, keyed in ShopCreator.sessions by the player's UUID string; shop
 * holds the shop being built.
 */
data class ShopCreationSession (
    val player: String,
    var state: ShopCreationState,
    var shop: Shop?
) {

    fun timeout() {
        CoroutineScope(Dispatchers.IO).launch {
            launch {
                delay(120000)
                // Runs 120000 ms (two minutes) after the call. A session that is still the player's
                // pending one ends here; a finished or replaced one is left alone.
                if (state != ShopCreationState.INITIAL && ShopCreator.sessions[player] === this@ShopCreationSession) {
                    ShopCreator.cancelSession(player)
                    // player must be a valid UUID string, or fromString throws.
                    val onlinePlayer = ChestShop.server!!.method_3760().method_14602(UUID.fromString(player))
                    onlinePlayer?.method_7353(PM.returnStyledText("${ConfigHandler.config.message.prefix} ${ConfigHandler.config.message.creator.shopCreationTimeout}"), false)
                }
            }
        }
    }

}
