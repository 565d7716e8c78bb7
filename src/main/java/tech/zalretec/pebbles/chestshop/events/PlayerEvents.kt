package tech.zalretec.pebbles.chestshop.events

import dev.architectury.event.EventResult
import dev.architectury.event.events.common.BlockEvent
import dev.architectury.event.events.common.InteractionEvent
import dev.architectury.event.events.common.PlayerEvent

import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2246
import net.minecraft.class_2281
import net.minecraft.class_2338
import net.minecraft.class_2595
import net.minecraft.class_2745
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_7923

import tech.zalretec.pebbles.chestshop.ChestShop
import tech.zalretec.pebbles.chestshop.shop.BalanceHandler
import tech.zalretec.pebbles.chestshop.shop.ProcessTransaction
import tech.zalretec.pebbles.chestshop.shop.ShopCreationState
import tech.zalretec.pebbles.chestshop.shop.ShopCreator
import tech.zalretec.pebbles.chestshop.shop.ShopItem
import tech.zalretec.pebbles.chestshop.util.ConfigHandler
import tech.zalretec.pebbles.chestshop.util.PM
import tech.zalretec.pebbles.chestshop.util.PermUtil

/**
 * Holds the listeners that tie chests and signs to their shops. Each on* function must be called
 * only once, because every call registers another listener.
 */
object PlayerEvents {
    /**
     * This is resolved once from the configured item id, when this object is first used. Changing
     * the config later does not update it.
     */
    val configItem: class_1792 =
            class_7923.field_41178.method_10223(
                    class_2960.method_12829(ConfigHandler.config.configItem)
            )

    /** Register chest interaction events. */
    fun onRightClick() {
        // Interact event for blocks
        InteractionEvent.RIGHT_CLICK_BLOCK.register { player, hand, pos, face ->
            val clickedBlockState = player.method_37908().method_8320(pos)
            val clickedBlock = clickedBlockState.method_26204()
            val itemInHand = player.method_5998(hand).method_7909()

            // Check if player is holding the special item and right-clicked a chest
            if (itemInHand == configItem && clickedBlock == class_2246.field_10034) {
                // The `as` cast throws if the block entity at pos is not a class_2595.
                val chestEntity = player.method_37908().method_8321(pos) as class_2595

                // Shop keys combine the block location with the world's identifier string. Every
                // chest lookup in this file builds its key from the same pair.
                val isAlreadyShop =
                        ShopCreator.shops[
                                        ShopCreator.generateCompoundKey(
                                                pos.method_23854(),
                                                player.method_37908().method_27983().method_29177().method_12832()
                                        )] != null

                // Verify if the chest is a single chest
                val isSingleChest = isSingleChest(chestEntity)
                // Double chests are rejected before any other check, so this message wins even
                // over an existing shop.
                if (!isSingleChest) {
                    player.method_7353(
                            PM.returnStyledText(
                                    "${ConfigHandler.config.message.prefix} ${ConfigHandler.config.message.interactions.doubleChest}"
                            ),
                            false
                    )
                    return@register EventResult.interrupt(false)
                }

                // Check if the shop already exists at this location
                if (isAlreadyShop) {
                    player.method_7353(
                            PM.returnStyledText(
                                    "${ConfigHandler.config.message.prefix} ${ConfigHandler.config.message.creator.shopAlreadyExists}"
                            ),
                            false
                    )
                    return@register EventResult.interrupt(false)
                }

                // Check if the player already has a shop creation session
                val hasSession = ShopCreator.sessions.values.any { it.player == player.method_5845() }
                // A player may have only one creation session at a time. The check covers all
                // sessions, whichever chest they target.
                if (hasSession) {
                    player.method_7353(
                            PM.returnStyledText(
                                    "${ConfigHandler.config.message.prefix} ${ConfigHandler.config.message.creator.shopCreationInProgress}"
                            ),
                            false
                    )
                    return@register EventResult.interrupt(false)
                }

                // Ensure player has permission to interact with the chest
                if (PermUtil.flanInteractPermission(player as class_3222, pos)) {
                    // Initiate shop creation session
                    initiateShopCreationSession(player, pos)
                    return@register EventResult.interrupt(false)
                }
            }

            // Check if the player is interacting with a chest
            if (clickedBlock == class_2246.field_10034) {
                // Allow the player to open the chest if they have permission
                if (allowOpenChest(player as class_3222, pos)) {
                    // Every chest click reaches this point, including a config-item click that
                    // lacked interact permission above. Passing lets the normal open go ahead, and
                    // interrupting cancels it.
                    return@register EventResult.pass()
                }
                return@register EventResult.interrupt(false)
            }

            // Check if the player is interacting with a sign
            if (clickedBlock == class_2246.field_10187) {
                // Check if the player is interacting with a shop sign
                val signLocation = pos.method_23854()
                // Sign shops are found by scanning all shops in turn, matching on the sign location
                // and the player's world.
                val shop = ShopCreator.shops.values.find { it.signLocation == signLocation && it.dimension == player.method_37908().method_27983().method_29177().method_12832() }
                if (shop != null) {
                    // Process the transaction
                    val transaction = ProcessTransaction()
                    // A new ProcessTransaction is created for each click, and the screen is closed
                    // right after it runs.
                    transaction.process(player as class_3222, shop)

                    // Close the player's open screen
                    player.method_7346()

                    return@register EventResult.interrupt(false)
                }
            }

            return@register EventResult.pass()
        }
    }

    /** Register block break events. */
    fun onBreak() {
        // Register block break event
        BlockEvent.BREAK.register { world, pos, state, player, _ ->
            val blockLocation = pos.method_23854()

            // Check if the block being broken is a chest or sign
            if (state.method_26204() == class_2246.field_10034 || state.method_26204() == class_2246.field_10187) {
                // Chests are looked up by compound key. Anything else reaching this point is a
                // sign, which is matched by its sign location and world.
                val shop =
                        if (state.method_26204() != class_2246.field_10034) {
                            // If it's a sign, find the shop by its sign location
                            ShopCreator.shops.values.find { it.signLocation == blockLocation && it.dimension == world.method_27983().method_29177().method_12832() }
                        } else {
                            // If it's a chest, generate the compound key and find the shop
                            val key =
                                    ShopCreator.generateCompoundKey(
                                            blockLocation,
                                            world.method_27983().method_29177().method_12832()
                                    )
                            ShopCreator.shops[key]
                        }

                // If a shop exists at this location
                if (shop != null) {
                    // Owner and override breaks delete the shop record first and then pass, so the
                    // block itself still breaks. Anyone else gets interrupt, which keeps both the
                    // block and the shop.
                    if (shop.owner == player.method_5845()) {
                        // Allow the owner to break the shop
                        ShopCreator.deleteShop(shop)
                        player.method_7353(
                                PM.returnStyledText(
                                        "${ConfigHandler.config.message.prefix} ${ConfigHandler.config.message.interactions.shopRemoved}"
                                ),
                                false
                        )
                        return@register EventResult.pass()
                    } else if (PermUtil.commandRequiresPermission(
                                    player.method_5671(),
                                    "pebbles.chestshop.override"
                            )
                    ) {
                        // Allow the player to break the shop if they have permission
                        player.method_7353(
                                PM.returnStyledText(
                                        "${ConfigHandler.config.message.prefix} <gray>Overriding shop chest protection...</gray>"
                                ),
                                false
                        )
                        // The override path warns before deleting, using literal text rather than
                        // a configured message.
                        ShopCreator.deleteShop(shop)
                        player.method_7353(
                                PM.returnStyledText(
                                        "${ConfigHandler.config.message.prefix} ${ConfigHandler.config.message.interactions.shopRemoved}"
                                ),
                                false
                        )
                        return@register EventResult.pass()
                    }
                    player.method_7353(
                            PM.returnStyledText(
                                    "${ConfigHandler.config.message.prefix} ${ConfigHandler.config.message.interactions.noPermission}"
                            ),
                            false
                    )
                    return@register EventResult.interrupt(false)
                }
            }

            return@register EventResult.pass()
        }
    }

    /** Register a event to handle placing double chests. */
    fun onPlaceChest() {
        // Register block place event
        BlockEvent.PLACE.register { level, pos, state, player ->
            // Check if the block being placed is a chest
            if (state.method_26204() is class_2281) {
                // Only the four horizontal neighbours are checked, so blocks above and below are
                // ignored.
                val directions =
                        listOf(
                                pos.method_10095(), // Check north
                                pos.method_10072(), // Check south
                                pos.method_10078(), // Check east
                                pos.method_10067() // Check west
                        )

                // Check if any adjacent block is a chest
                for (adjacent in directions) {
                    val adjacentBlockState = level.method_8320(adjacent)

                    // Check if the adjacent block is a chest
                    if (adjacentBlockState.method_26204() is class_2281) {
                        val adjacentChestLocation = adjacent.method_23854()

                        // Check if there is a shop at the adjacent chest's location
                        val shopKey =
                                ShopCreator.generateCompoundKey(
                                        adjacentChestLocation,
                                        level.method_27983().method_29177().method_12832()
                                )
                        val shop = ShopCreator.shops[shopKey]

                        // Placement is only checked next to an existing shop chest. Beside an
                        // ordinary chest, a double chest may still form.
                        if (shop != null) {
                            // This reads the newly placed chest, whose type shows whether it
                            // joined the shop chest.
                            val chestEntity = level.method_8321(pos) as class_2595

                            // Verify if the chest is a single chest
                            if (!isSingleChest(chestEntity)) {
                                // Send a message to the player and cancel the placement
                                player?.method_43496(
                                        PM.returnStyledText(
                                                "${ConfigHandler.config.message.prefix} ${ConfigHandler.config.message.interactions.doubleChest}"
                                        )
                                )
                                // The placed block at pos is overwritten before the event is
                                // interrupted.
                                level.method_8501(pos, class_2246.field_10124.method_9564())
                                return@register EventResult.interrupt(false)
                            }
                        }
                    }
                }
            }

            return@register EventResult.pass()
        }
    }

    /** Register a event to handle player joining. */
    fun onPlayerJoin() {
        // Register player join event
        PlayerEvent.PLAYER_JOIN.register { player ->
            // Notify the player of an unclaimed balance on join.
            val playerUUID = player.method_5845()
            // Only a strictly positive stored balance triggers the notice. A zero or negative
            // balance stays silent.
            val balance = BalanceHandler.getBalance(playerUUID)
            if (balance > 0.0) {
                player.method_7353(
                        PM.returnStyledText(
                                "${ConfigHandler.config.message.prefix} ${ConfigHandler.config.message.interactions.unclaimedBalance}"
                        ),
                        false
                )
            }
            EventResult.pass()
        }
    }

    /** Register a event to handle player quitting. */
    fun onPlayerQuit() {
        // Register player quit event
        PlayerEvent.PLAYER_QUIT.register { player ->
            // Save the player's balance on quit.
            val playerUUID = player.method_5845()
            // The balance is saved on every quit, whether or not it changed.
            BalanceHandler.saveBalance(playerUUID)
            EventResult.pass()
        }
    }

    /**
     * Initiate the shop creation session.
     * 1. Validate the chest contents.
     * 2. Log the session
     * 3. Advance the session state to SELECT_TYPE
     */
    private fun initiateShopCreationSession(player: class_3222, pos: class_2338) {
        // Get the chest entity
        val chestEntity = player.method_37908().method_8321(pos) as class_2595

        // Validate the chest contents
        val validationResults = validateChestContents(chestEntity)

        // If validation fails, send error message and return
        if (!validationResults.first) {
            player.method_7353(
                    PM.returnStyledText(
                            "${ConfigHandler.config.message.prefix} ${validationResults.second}"
                    ),
                    false
            )
            return
        }

        // Initiate a shop creation session.
        val playerUUID = player.method_5845()
        val blockLocation = pos.method_23854()
        // validationResults.third is non-null here, because validation only succeeds once a
        // non-empty slot has set firstItem. The item is stored as its registry id string plus the
        // string form of that stack's method_7969() value.
        val shopItem =
                ShopItem(
                        class_7923.field_41178.method_10221(validationResults.third!!.method_7909()).toString(),
                        validationResults.third!!.method_7969().toString()
                )

        // Log the session details
        ChestShop.LOGGER.info(
                "Starting shop creation session for player $playerUUID at $blockLocation with item ${shopItem.item}"
        )

        // Start the shop creation session and advance the state
        ShopCreator.startSession(playerUUID, blockLocation, shopItem)
        // startSession runs before advanceSession, so the session being advanced is the one just
        // created. The player then goes straight to SELECT_TYPE.
        player.method_7353(
                PM.returnStyledText(
                        "${ConfigHandler.config.message.prefix} ${ConfigHandler.config.message.creator.shopCreationStarted}"
                ),
                false
        )
        ShopCreator.advanceSession(playerUUID, ShopCreationState.SELECT_TYPE)
        player.method_7353(
                PM.returnStyledText(
                        "${ConfigHandler.config.message.prefix} ${ConfigHandler.config.message.creator.shopCreationSelectType}"
                ),
                false
        )
    }

    /**
     * Validate the contents of a chest.
     * 1. Check if the chest is empty.
     * 2. Check if all items in the chest are the same.
     */
    private fun validateChestContents(chestEntity: class_2595): Triple<Boolean, String, class_1799?> {
        var firstItem: class_1799? = null
        var itemsMatch = true
        // `empty` is set to true when a non-empty slot is found, so `!empty` below means every
        // slot was empty.
        var empty = false

        // Check if all items in the chest are the same
        for (i in 0 until chestEntity.method_5439()) {
            // Empty slots are skipped. For example, slots [empty, A, A, B] take firstItem from
            // slot 1, then stop at slot 3 with itemsMatch false.
            val currentSlot = chestEntity.method_5438(i)
            if (!currentSlot.method_7960()) {
                empty = true
                if (firstItem == null) {
                    firstItem = currentSlot
                } else if (firstItem.method_7909() != currentSlot.method_7909() ||
                                !class_1799.method_31577(firstItem, currentSlot)
                ) {
                    // This is reached when the item differs or class_1799.method_31577 rejects the
                    // pair, and scanning stops at the first mismatch.
                    itemsMatch = false
                    break
                }
            }
        }

        // Return the validation results
        return if (!empty) {
            // The all-empty case is reported before a mismatch. The message string is empty only
            // on success.
            Triple(false, ConfigHandler.config.message.creator.emptyChest, null)
        } else if (!itemsMatch) {
            Triple(false, ConfigHandler.config.message.creator.mismatchedItems, null)
        } else {
            Triple(true, "", firstItem)
        }
    }

    /** Check if the player can open the chest. */
    private fun allowOpenChest(player: class_3222, pos: class_2338): Boolean {
        // Chests that are not shops can always be opened. A shop chest opens only for its owner or
        // a holder of the override permission.
        val chestLocation = pos.method_23854()
        val shopKey =
                ShopCreator.generateCompoundKey(
                        chestLocation,
                        player.method_37908().method_27983().method_29177().method_12832()
                )
        val shop = ShopCreator.shops[shopKey]

        // If there is a shop at the chest's location, allow the player to open the chest if they
        // are the owner or have permission to override
        if (shop != null) {
            return when {
                shop.owner == player.method_5845() -> true

                PermUtil.commandRequiresPermission(
                        player.method_5671(),
                        "pebbles.chestshop.override"
                ) -> {
                    // This notice uses literal text rather than a configured message, and it is
                    // sent on every override open.
                    player.method_7353(
                            PM.returnStyledText(
                                    "${ConfigHandler.config.message.prefix} Overriding shop chest protection..."
                            ),
                            false
                    )
                    true
                }

                else -> {
                    player.method_7353(
                            PM.returnStyledText(
                                    "${ConfigHandler.config.message.prefix} ${ConfigHandler.config.message.interactions.noPermission}"
                            ),
                            false
                    )
                    false
                }
            }
        }

        return true
    }

    /** Verify if a chest is a single chest. */
    private fun isSingleChest(chestEntity: class_2595): Boolean {
        // Any chest type value other than class_2745.field_12569 makes this return false.
        return chestEntity.method_11010().method_11654(class_2281.field_10770) == class_2745.field_12569
    }
}
