// Stand-in for the Minecraft 1.20.1 dedicated server and its console. Main loads the mod as Fabric Loader does (the
// main entrypoints of fabric.mod.json), fires command registration and SERVER_STARTED, then plays the console lines
// it reads from standard input (README.md lists them) until "stop" or the end of input fires SERVER_STOPPING. The
// world is saved to world.snbt in the working folder on stop and read back on start.
package net.minecraft.server

import com.google.gson.JsonParser
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.CommandSyntaxException
import dev.architectury.event.Event
import dev.architectury.event.EventResult
import dev.architectury.event.events.common.BlockEvent
import dev.architectury.event.events.common.CommandRegistrationEvent
import dev.architectury.event.events.common.InteractionEvent
import dev.architectury.event.events.common.LifecycleEvent
import dev.architectury.event.events.common.PlayerEvent
import net.fabricmc.api.ModInitializer
import net.minecraft.*
import java.io.File
import kotlin.system.exitProcess

class MinecraftServer {
    private val playerManager = class_3324()
    private val world = class_3218(class_5321(class_2960("overworld")))
    private val dispatcher = CommandDispatcher<class_2168>()
    private val air = class_2246.field_10124.method_9564()
    private val worldFile = File("world.snbt")

    fun method_3760() = playerManager

    fun start() {
        world.load(worldFile)
        val descriptor = JsonParser.parseReader(javaClass.getResourceAsStream("/fabric.mod.json")!!.reader()).asJsonObject
        // Only the main entrypoints run here, while Fabric Loader on a dedicated server also runs
        // the server entrypoints.
        for (entrypoint in descriptor.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            (Class.forName(entrypoint.asString).getDeclaredConstructor().newInstance() as ModInitializer).onInitialize()
        }
        // Listeners get null for the registry access and the environment, while the game always
        // passes both.
        CommandRegistrationEvent.EVENT.listeners.forEach { it.register(dispatcher, null, null) }
        // Only SERVER_STARTED fires here, while the game fires SERVER_BEFORE_START and
        // SERVER_STARTING before it.
        LifecycleEvent.SERVER_STARTED.listeners.forEach { it.stateChanged(this) }
    }

    fun stop() {
        // SERVER_STOPPED never fires here, while the game fires it after the worlds are saved.
        LifecycleEvent.SERVER_STOPPING.listeners.forEach { it.stateChanged(this) }
        world.save(worldFile)
    }

    /** Plays one console line; false once it is "stop". */
    fun handle(line: String): Boolean {
        val words = line.trim().split(Regex("\\s+"))
        val verb = words[0]
        try {
            when {
                verb == "stop" -> return false
                verb.startsWith("/") -> command(class_2168(null, 4), line.trim().drop(1))
                words.getOrNull(1)?.startsWith("/") == true -> command(player(verb).method_5671(), line.substringAfter('/'))
                verb == "join" -> class_3222(words[1], world).let { player ->
                    playerManager.players[player.name] = player
                    PlayerEvent.PLAYER_JOIN.listeners.forEach { it.join(player) }
                }
                verb == "quit" -> player(words[1]).let { player ->
                    PlayerEvent.PLAYER_QUIT.listeners.forEach { it.quit(player) }
                    playerManager.players.remove(player.name)
                }
                verb == "op" -> player(words[1]).opLevel = 4
                verb == "give" -> firstFree(player(words[1]).method_31548(), class_1799.parse(words.drop(2).joinToString(" ")))
                verb == "put" -> firstFree(world.method_8321(pos(words, 1)) as class_2595, class_1799.parse(words.drop(4).joinToString(" ")))
                verb == "place" -> place(player(words[1]), pos(words, 2), words.getOrNull(5) ?: "north")
                verb == "use" -> use(player(words[1]), pos(words, 2))
                verb == "break" -> {
                    val pos = pos(words, 2)
                    if (!interrupted(BlockEvent.BREAK) { it.breakBlock(world, pos, world.method_8320(pos), player(words[1]), null) }) {
                        // A broken chest's contents vanish with its block entity here, while the
                        // game scatters them into the world.
                        world.method_8501(pos, air)
                    }
                }
                verb == "click" -> player(words[1]).let { it.field_7512?.method_7593(words[2].toInt(), 0, class_1713.field_7790, it) }
                verb == "show" && words.size == 2 -> show(player(words[1]))
                verb == "show" -> show(pos(words, 1))
                verb.isNotEmpty() -> println("[console] Unknown line: $line")
            }
        } catch (e: Exception) {
            println("[console] $line failed: $e")
        }
        return true
    }

    private fun command(source: class_2168, command: String) {
        try {
            dispatcher.execute(command, source)
        } catch (e: CommandSyntaxException) {
            source.method_9213(class_2561.method_43470(e.message!!))
        }
    }

    private fun player(name: String) = playerManager.players[name] ?: throw IllegalArgumentException("$name is not online")

    private fun pos(words: List<String>, from: Int) = class_2338(words[from].toInt(), words[from + 1].toInt(), words[from + 2].toInt())

    private fun firstFree(inventory: class_1263, stack: class_1799) {
        inventory.method_5447((0 until inventory.method_5439()).first { inventory.method_5438(it).method_7960() }, stack)
    }

    private fun <T> interrupted(event: Event<T>, call: (T) -> EventResult) = event.listeners.any { call(it).interruptsFurtherEvaluation }

    /** A chest facing the given way; beside a single chest with the same facing, to its left or right, the two join. */
    private fun place(player: class_3222, pos: class_2338, facingName: String) {
        val facing = class_2350.values().first { it.toString() == facingName }
        var state = class_2246.field_10034.method_9564().method_11657(class_2383.field_11177, facing)
        for ((type, other) in listOf(class_2745.field_12574 to class_2745.field_12571, class_2745.field_12571 to class_2745.field_12574)) {
            val neighbour = class_2281.partner(pos, state.method_11657(class_2281.field_10770, type))
            val neighbourState = world.method_8320(neighbour)
            if (neighbourState == class_2246.field_10034.method_9564().method_11657(class_2383.field_11177, facing)) {
                state = state.method_11657(class_2281.field_10770, type)
                world.method_8501(neighbour, neighbourState.method_11657(class_2281.field_10770, other))
                break
            }
        }
        world.method_8501(pos, state)
        if (interrupted(BlockEvent.PLACE) { it.placeBlock(world, pos, state, player) }) world.method_8501(pos, air)
    }

    /** A right click with the main hand; a chest that nobody interrupted opens. */
    private fun use(player: class_3222, pos: class_2338) {
        // The clicked face is always up here, while the game passes the face that was actually
        // clicked.
        val interrupted = interrupted(InteractionEvent.RIGHT_CLICK_BLOCK) { it.click(player, class_1268.field_5808, pos, class_2350.field_11036) }
        if (!interrupted && world.method_8320(pos).method_26204() == class_2246.field_10034) {
            // No screen is opened and the player's open screen stays as it was; the contents are
            // only printed, while the game opens a container screen.
            println("[console] ${player.name} opens the chest")
            show(pos)
        }
    }

    private fun show(pos: class_2338) {
        val contents = when (val entity = world.method_8321(pos)) {
            is class_2595 -> ": " + entity.stacks.withIndex().filter { !it.value.method_7960() }.joinToString(", ") { "${it.index}: ${describe(it.value)}" }
            is class_2625 -> ": " + (0..3).joinToString(" | ") { entity.method_49843(true)?.method_49859(it, false)?.string.orEmpty() }
            else -> ""
        }
        println("[console] ${pos.method_23854()} ${world.method_8320(pos)}$contents")
    }

    /** The player's inventory, then the open screen but for its filler panes. */
    private fun show(player: class_3222) {
        for ((slot, stack) in player.method_31548().stacks.withIndex()) {
            if (!stack.method_7960()) println("[console] ${player.name} slot $slot: ${describe(stack)}")
        }
        val screen = player.field_7512?.method_7629() ?: return
        for (slot in 0 until screen.method_5439()) {
            val stack = screen.method_5438(slot)
            if (!stack.method_7960() && stack.method_7909() != class_1802.field_8871) println("[console] ${player.name} screen $slot: ${describe(stack)}")
        }
    }

    private fun describe(stack: class_1799): String {
        val lore = ((stack.method_7969()?.get("display") as? class_2487)?.get("Lore") as? class_2499).orEmpty()
        return "${stack.method_7964().string} x${stack.method_7947()}" + lore.joinToString("") { " | " + class_2561((it as class_2519).value).string }
    }
}

object Main {
    @JvmStatic
    fun main(args: Array<String>) {
        // The game's log configuration shows INFO; log4j's default shows only errors.
        System.setProperty("org.apache.logging.log4j.level", "INFO")
        val server = MinecraftServer()
        server.start()
        while (true) {
            val line = readLine() ?: break
            if (!server.handle(line)) break
            // One server tick, so work the mod hands to other threads can land before the next line.
            Thread.sleep(50)
        }
        server.stop()
        exitProcess(0)
    }
}
