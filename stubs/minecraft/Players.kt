// Stand-in for Minecraft 1.20.1's players, command sources, the player list and container screens, under their
// intermediary names. What a player is told prints as "[NAME] text", what the console is told as "[console] text".
package net.minecraft

import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.LiteralArgumentBuilder
import com.mojang.brigadier.RequiredArgumentBuilder
import java.util.OptionalInt
import java.util.UUID
import java.util.function.Supplier

/** Entity: a player in offline mode, whose UUID comes from the name. */
open class class_1297(val name: String, protected val world: class_3218) {
    fun method_5667(): UUID = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())
    fun method_5845() = method_5667().toString()
    fun method_5477() = class_2561.method_43470(name)
    fun method_37908(): class_1937 = world
    fun method_43496(message: class_2561) = println("[$name] ${message.string}")
}

/** Hand. */
enum class class_1268 { field_5808, field_5810 }

/** PlayerEntity. */
open class class_1657(name: String, world: class_3218) : class_1297(name, world) {
    private val inventory = class_1661()
    private var syncId = 0
    var field_7512: class_1707? = null

    fun method_31548() = inventory
    /**
     * The main hand here is always slot 0 and the off hand always empty, while the game reads the
     * selected hotbar slot and the off-hand slot.
     */
    fun method_5998(hand: class_1268) = if (hand == class_1268.field_5808) inventory.method_5438(0) else class_1799.field_8037
    /**
     * The overlay flag is ignored here, while the game shows overlay messages above the hotbar.
     */
    fun method_7353(message: class_2561, overlay: Boolean) = method_43496(message)
    fun method_7346() { field_7512 = null }

    fun method_17355(factory: class_747): OptionalInt {
        field_7512 = factory.createMenu(++syncId, inventory, this)
        println("[console] $name opens ${factory.method_5476().string}")
        return OptionalInt.of(syncId)
    }
}

/** ServerPlayerEntity. */
class class_3222(name: String, world: class_3218) : class_1657(name, world) {
    var opLevel = 0

    fun method_51469() = world
    fun method_5671() = class_2168(this, opLevel)
}

/** ServerCommandSource: a player, or the console when there is none, at an op level. */
class class_2168(private val player: class_3222?, private val level: Int) {
    fun method_43737() = player != null
    fun method_44023() = player
    fun method_9259(level: Int) = this.level >= level
    /**
     * broadcastToOps is ignored here, while the game also relays such feedback to online operators
     * when it is true.
     */
    fun method_9226(feedback: Supplier<class_2561>, broadcastToOps: Boolean) = method_9213(feedback.get())

    /** Errors print as feedback does. */
    fun method_9213(message: class_2561) {
        player?.method_43496(message) ?: println("[console] ${message.string}")
    }
}

/** CommandManager. */
object class_2170 {
    fun method_9247(literal: String) = LiteralArgumentBuilder<class_2168>(literal)
    fun <T> method_9244(name: String, type: ArgumentType<T>) = RequiredArgumentBuilder<class_2168, T>(name, type)
}

/** PlayerManager. */
class class_3324 {
    val players = LinkedHashMap<String, class_3222>()

    fun method_14602(uuid: UUID) = players.values.firstOrNull { it.method_5667() == uuid }
}

/** ScreenHandlerType. */
class class_3917 private constructor() {
    companion object {
        val field_17327 = class_3917()
    }
}

/** SlotActionType. */
enum class class_1713 { field_7790 }

/** ScreenHandlerFactory. */
fun interface class_1270 {
    fun createMenu(syncId: Int, playerInventory: class_1661, player: class_1657): class_1707?
}

/** SimpleNamedScreenHandlerFactory. */
class class_747(factory: class_1270, private val name: class_2561) : class_1270 by factory {
    fun method_5476() = name
}

/** GenericContainerScreenHandler: a screen over rows of 9 slots of an inventory; a slot click does nothing here. */
open class class_1707(type: class_3917, syncId: Int, playerInventory: class_1661, private val inventory: class_1263, rows: Int) {
    fun method_7629() = inventory

    open fun method_7593(slotIndex: Int, button: Int, actionType: class_1713?, player: class_1657?) {}
}
