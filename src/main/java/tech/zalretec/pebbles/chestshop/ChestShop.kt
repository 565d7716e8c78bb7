/*
 * Bootstraps the mod: init hooks the command tree into command registration, picks an economy
 * backend once the server has started, and then calls the event helpers in turn. The economy field
 * stays null until that server-started callback runs, so any caller that dereferences it earlier
 * would fail.
 */
package tech.zalretec.pebbles.chestshop

import dev.architectury.event.events.common.CommandRegistrationEvent
import dev.architectury.event.events.common.LifecycleEvent
import net.minecraft.server.MinecraftServer
import org.apache.logging.log4j.LogManager
import tech.zalretec.pebbles.chestshop.commands.ChestShopCommands
import tech.zalretec.pebbles.chestshop.economy.IEconomy
import tech.zalretec.pebbles.chestshop.economy.ImpactorEconomy
import tech.zalretec.pebbles.chestshop.economy.PebblesEconomy
import tech.zalretec.pebbles.chestshop.events.PlayerEvents
import tech.zalretec.pebbles.chestshop.events.ServerLifeCycleEvents
import tech.zalretec.pebbles.chestshop.util.ConfigHandler

object ChestShop {

    const val MOD_ID = "chestshop"
    val LOGGER = LogManager.getLogger()
    var server: MinecraftServer? = null
    /**
     * Set only from the SERVER_STARTED callback in init; any config value other than the two known
     * names falls back to ImpactorEconomy.
     */
    var economy: IEconomy? = null

    @JvmStatic
    fun init() {
        LOGGER.info("Pebble's Chestshop Initialized!")
        // Only the dispatcher is used; the registry access and environment parameters are ignored.
        CommandRegistrationEvent.EVENT.register { dispatcher, registryAccess, environment ->
            ChestShopCommands.register(dispatcher)
        }
        // The economy backend is chosen from the config once the server has started
        LifecycleEvent.SERVER_STARTED.register { minecraftServer ->
            economy = when (ConfigHandler.config.economy) {
                "pebbleseconomy" -> PebblesEconomy()
                "impactor" -> ImpactorEconomy()
                else -> ImpactorEconomy()
            }
        }
        ServerLifeCycleEvents.onServerStart()
        ServerLifeCycleEvents.onServerStopping()
        PlayerEvents.onPlayerJoin()
        PlayerEvents.onPlayerQuit()
        PlayerEvents.onRightClick()
        PlayerEvents.onBreak()
        PlayerEvents.onPlaceChest()
    }
}
