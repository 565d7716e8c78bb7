// Stand-in for Architectury API's common events that the mod listens to; the stand-in server fires them.
package dev.architectury.event.events.common

import com.mojang.brigadier.CommandDispatcher
import dev.architectury.event.Event
import dev.architectury.event.EventResult
import net.minecraft.class_1268
import net.minecraft.class_1297
import net.minecraft.class_1657
import net.minecraft.class_1937
import net.minecraft.class_2168
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2680
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

fun interface CommandRegistrationEvent {
    /**
     * The registry and selection parameters are typed Any? in this stub, whereas Architectury
     * passes a CommandBuildContext and a Commands.CommandSelection, so handlers here cannot use
     * their members.
     */
    fun register(dispatcher: CommandDispatcher<class_2168>, registry: Any?, selection: Any?)

    companion object {
        val EVENT = Event<CommandRegistrationEvent>()
    }
}

object LifecycleEvent {
    val SERVER_STARTED = Event<ServerState>()
    val SERVER_STOPPING = Event<ServerState>()

    fun interface ServerState {
        fun stateChanged(server: MinecraftServer)
    }
}

object PlayerEvent {
    val PLAYER_JOIN = Event<PlayerJoin>()
    val PLAYER_QUIT = Event<PlayerQuit>()

    fun interface PlayerJoin {
        fun join(player: class_3222)
    }

    fun interface PlayerQuit {
        fun quit(player: class_3222)
    }
}

object InteractionEvent {
    val RIGHT_CLICK_BLOCK = Event<RightClickBlock>()

    fun interface RightClickBlock {
        fun click(player: class_1657, hand: class_1268, pos: class_2338, face: class_2350): EventResult
    }
}

object BlockEvent {
    val BREAK = Event<Break>()
    val PLACE = Event<Place>()

    fun interface Break {
        fun breakBlock(level: class_1937, pos: class_2338, state: class_2680, player: class_3222, xp: Any?): EventResult
    }

    fun interface Place {
        fun placeBlock(level: class_1937, pos: class_2338, state: class_2680, placer: class_1297?): EventResult
    }
}
