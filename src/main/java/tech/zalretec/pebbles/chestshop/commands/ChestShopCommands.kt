/*
 * Builds one Brigadier command tree rooted at "chestshop", with reload, settype, setprice and
 * setsellbudget subcommands, and registers it. Run bare, the root hands a player the shop overview
 * screen factory. The three setter subcommands step a player's ShopCreator session through its
 * states: settype needs SELECT_TYPE and moves to SET_PRICE; setprice needs SET_PRICE and either
 * moves a "sell" shop to SET_SELL_BUDGET or finalizes; setsellbudget needs SET_SELL_BUDGET,
 * withdraws the budget and finalizes. Every handler returns 1, even on its error paths, and
 * reports problems only through feedback messages.
 */
package tech.zalretec.pebbles.chestshop.commands

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_3222
import tech.zalretec.pebbles.chestshop.ChestShop
import tech.zalretec.pebbles.chestshop.screenhandlers.shopOverviewScreenHandlerFactory
import tech.zalretec.pebbles.chestshop.shop.BalanceHandler
import tech.zalretec.pebbles.chestshop.shop.ShopCreationState
import tech.zalretec.pebbles.chestshop.shop.ShopCreator
import tech.zalretec.pebbles.chestshop.util.ConfigHandler
import tech.zalretec.pebbles.chestshop.util.PM
import tech.zalretec.pebbles.chestshop.util.PermUtil

object ChestShopCommands {
    fun register(dispatcher: CommandDispatcher<class_2168>) {
        // Run with no subcommand, the root first checks whether the source is a player, and the
        // non-null assertion on the player below relies on that check.
        val chestShopCommand = class_2170.method_9247("chestshop")
            .executes { context ->
                if (context.source.method_43737()) {
                    val player: class_3222 = context.source.method_44023()!!
                    player.method_17355(shopOverviewScreenHandlerFactory)
                } else context.source.method_9226({ PM.returnStyledText("<red>Only players can use this command</red>") }, false)
                // Returning 1 tells Brigadier the command ran, even when the non-player branch
                // only sent an error.
                1
            }
        // Guarded through requires by the permission node, so sources without it cannot run the
        // subcommand; shops are reloaded before the config.
        val chestShopReloadCommand = class_2170.method_9247("reload")
            .requires { source -> PermUtil.commandRequiresPermission(source, "pebbles.chestshop.reload") }
            .executes { context ->
                val source = context.source
                ShopCreator.reloadAllShops()
                ConfigHandler.reload()
                source.method_9226({ PM.returnStyledText("<blue>Reloaded ChestShop shops and config!") }, false)
                1
            }
        val chestShopSetTypeCommand = class_2170.method_9247("settype")
            .then(
                class_2170.method_9244("type", StringArgumentType.string())
                    .executes { context ->
                        val source = context.source
                        // A null player means a non-player source, which gets an error and ends
                        // the handler early.
                        val player = source.method_44023() ?: run {
                            source.method_9226({ PM.returnStyledText("<red>Only players can use this command</red>") }, false)
                            return@executes 1
                        }
                        // Creation sessions are keyed by the player's UUID string
                        val session = ShopCreator.sessions[player.method_5845()]
                        // Any string is accepted here; only the value "sell" changes the later
                        // flow, in setprice.
                        val shopType = StringArgumentType.getString(context, "type")
                        if (session != null && session.state == ShopCreationState.SELECT_TYPE) {
                            // The shop is asserted non-null once the state matches, so a session
                            // in SELECT_TYPE must already hold a shop.
                            session.shop!!.shopItem.type = shopType
                            session.state = ShopCreationState.SET_PRICE
                            source.method_9226(
                                { PM.returnStyledText("${ConfigHandler.config.message.prefix} ${ConfigHandler.config.message.creator.shopCreationSetPrice}") },
                                false
                            )
                        } else {
                            source.method_9226({ PM.returnStyledText("<red>Invalid shop creation state or no session exists</red>") }, false)
                        }
                        1
                    }
            )

        val chestShopSetPriceCommand = class_2170.method_9247("setprice")
            .then(
                class_2170.method_9244("price", IntegerArgumentType.integer(0))
                    .executes { context ->
                        val source = context.source
                        val player = source.method_44023() ?: run {
                            source.method_9226(
                                { PM.returnStyledText("<red>Only players can use this command</red>") },
                                false
                            )
                            return@executes 1
                        }
                        val price = IntegerArgumentType.getInteger(context, "price")
                        val session = ShopCreator.sessions[player.method_5845()]
                        if (session == null) {
                            source.method_9226(
                                { PM.returnStyledText("<red>Invalid shop creation state or no session exists</red>") },
                                false
                            )
                            return@executes 1
                        }
                        if (session.state == ShopCreationState.SET_PRICE) {
                            session.shop!!.shopItem.price = price
                            // Example: with type "sell" and price 50, the session moves to
                            // SET_SELL_BUDGET and waits for setsellbudget; with type "buy" or any
                            // other string, the shop is finalized at once.
                            if (session.shop!!.shopItem.type == "sell") {
                                session.state = ShopCreationState.SET_SELL_BUDGET
                                source.method_9226(
                                    {
                                        PM.returnStyledText(
                                            "${ConfigHandler.config.message.prefix} ${ConfigHandler.config.message.creator.shopCreationSetSellBudget}"
                                        )
                                    },
                                    false
                                )
                                ShopCreator.advanceSession(player.method_5845(), ShopCreationState.SET_SELL_BUDGET)
                            } else {
                                // Non-sell shops skip the budget step entirely.
                                ShopCreator.finalizeSession(player.method_5845())
                            }
                        } else {
                            source.method_9226(
                                { PM.returnStyledText("<red>Invalid shop creation state or no session exists</red>") },
                                false
                            )
                        }
                        1
                    }
            )

        val chestShopSetSellBudgetCommand = class_2170.method_9247("setsellbudget")
            .then(
                class_2170.method_9244("budget", IntegerArgumentType.integer(0))
                    .executes {

                        val source = it.source
                        val player = source.method_44023() ?: run {
                            source.method_9226(
                                { PM.returnStyledText("<red>Only players can use this command</red>") },
                                false
                            )
                            return@executes 1
                        }
                        // The balance is read before the session is validated, so a player with
                        // too little money gets the funds message even when no session exists.
                        val economy = BalanceHandler.economy
                        val playerBal = economy.getBalance(player.method_5667())
                        val wantedBudget = IntegerArgumentType.getInteger(it, "budget")
                        // Example: with a balance of 100, a budget of 150 is refused while 80
                        // passes; a budget equal to the balance is allowed because the test is
                        // strictly greater.
                        if (wantedBudget > playerBal) {
                            source.method_9226(
                                { PM.returnStyledText("${ConfigHandler.config.message.prefix} <red>You don't have enough ${ConfigHandler.config.currencyName} to set that budget</red>") },
                                false
                            )
                            return@executes 1
                        }
                        val session = ShopCreator.sessions[player.method_5845()]
                        // The state check comes before any money moves, so nothing is withdrawn
                        // for a missing or wrong session.
                        if (session == null || session.state != ShopCreationState.SET_SELL_BUDGET || session.shop?.shopItem?.price == null) {
                            source.method_9226(
                                {
                                    PM.returnStyledText(
                                        "<red>Invalid shop creation state or no session exists</red>"
                                    )
                                },
                                false
                            )
                            return@executes 1
                        }
                        // The budget is withdrawn as a Double before it is stored on the shop and
                        // the session is finalized; this path asserts that the economy was already
                        // set at server start.
                        ChestShop.economy!!.withdraw(player.method_5667(), wantedBudget.toDouble())
                        session.shop!!.shopItem.sellBudget = wantedBudget
                        session.state = ShopCreationState.FINALIZE
                        ShopCreator.finalizeSession(player.method_5845())

                        1
                    }
            )
        // All four subcommands hang off the same root, so they are typed as /chestshop reload,
        // /chestshop settype <type> and so on.
        dispatcher.register(chestShopCommand.then(chestShopReloadCommand).then(chestShopSetTypeCommand).then(chestShopSetPriceCommand).then(chestShopSetSellBudgetCommand))
    }
}
