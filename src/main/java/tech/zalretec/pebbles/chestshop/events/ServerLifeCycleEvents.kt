/*
 * Registers Architectury lifecycle handlers once each function is called: server start stores the
 * server in ChestShop.server, which BalanceHandler.withdrawBalance dereferences with !!, and
 * server stopping writes all balances and then all shops to disk.
 */
package tech.zalretec.pebbles.chestshop.events

import dev.architectury.event.events.common.LifecycleEvent

import net.minecraft.server.MinecraftServer

import tech.zalretec.pebbles.chestshop.ChestShop
import tech.zalretec.pebbles.chestshop.shop.BalanceHandler
import tech.zalretec.pebbles.chestshop.shop.ShopCreator

object ServerLifeCycleEvents {
    fun onServerStart() {
        LifecycleEvent.SERVER_STARTED.register(LifecycleEvent.ServerState { server: MinecraftServer ->
            ChestShop.server = server
        })
    }

    fun onServerStopping() {
        LifecycleEvent.SERVER_STOPPING.register(LifecycleEvent.ServerState {
            BalanceHandler.saveAllBalances()
            ShopCreator.saveAllShops()
        })
    }
}
