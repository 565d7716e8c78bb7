// Stand-in for Minecraft 1.20.1's positions, blocks, block states, block entities and world, under their
// intermediary names. One overworld: a map of positions to block states, air where nothing is; chests (27 slots)
// and wall signs get their block entity when set. The server saves it to a file on stop and reads it back on start.
package net.minecraft

import java.io.File

/** BlockPos. */
data class class_2338(val x: Int, val y: Int, val z: Int) {
    fun method_10093(direction: class_2350) = class_2338(x + direction.x, y + direction.y, z + direction.z)
    fun method_10095() = method_10093(class_2350.field_11043)
    fun method_10072() = method_10093(class_2350.field_11035)
    fun method_10078() = method_10093(class_2350.field_11034)
    fun method_10067() = method_10093(class_2350.field_11039)
    fun method_23854() = "$x, $y, $z"
}

/** Direction. */
enum class class_2350(private val id: String, val x: Int, val y: Int, val z: Int) {
    field_11033("down", 0, -1, 0), field_11036("up", 0, 1, 0),
    field_11043("north", 0, 0, -1), field_11035("south", 0, 0, 1),
    field_11039("west", -1, 0, 0), field_11034("east", 1, 0, 0);

    /** The horizontal direction that many quarter turns clockwise. */
    fun clockwise(turns: Int) = HORIZONTAL[(HORIZONTAL.indexOf(this) + turns) % 4]

    override fun toString() = id

    companion object {
        private val HORIZONTAL = listOf(field_11043, field_11034, field_11035, field_11039)
    }
}

/** ChestType. */
enum class class_2745(private val id: String) {
    field_12569("single"), field_12574("left"), field_12571("right");

    override fun toString() = id
}

/** DyeColor. */
enum class class_1767 { field_7963 }

/** Property. */
class class_2769<T : Any>(val name: String)

/** BlockState. */
data class class_2680(private val block: class_2248, private val properties: Map<class_2769<*>, Any>) {
    fun method_26204() = block

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> method_11654(property: class_2769<T>) = properties.getValue(property) as T

    fun <T : Any> method_11657(property: class_2769<T>, value: T) = copy(properties = properties + (property to value))

    /**
     * This prints the block id and its properties only, while the game wraps the block's
     * namespaced id as Block{...}.
     */
    override fun toString() = block.id + if (properties.isEmpty()) "" else properties.entries.joinToString(",", "[", "]") { "${it.key.name}=${it.value}" }
}

/** Block. */
open class class_2248(val id: String, private val defaults: Map<class_2769<*>, Any> = emptyMap()) {
    fun method_9564() = class_2680(this, defaults)
}

/** HorizontalFacingBlock, for its FACING. */
abstract class class_2383 {
    companion object {
        val field_11177 = class_2769<class_2350>("facing")
    }
}

/** ChestBlock. */
class class_2281 : class_2248("chest", mapOf(class_2383.field_11177 to class_2350.field_11043, field_10770 to class_2745.field_12569)) {
    companion object {
        val field_10770 = class_2769<class_2745>("type")

        /** Where the other half of a double chest stands. */
        fun partner(pos: class_2338, state: class_2680) = pos.method_10093(
            state.method_11654(class_2383.field_11177).clockwise(if (state.method_11654(field_10770) == class_2745.field_12574) 1 else 3)
        )
    }
}

/** WallSignBlock. */
class class_2551 : class_2248("oak_wall_sign", mapOf(field_11726 to class_2350.field_11043)) {
    companion object {
        val field_11726 = class_2383.field_11177
    }
}

/** Blocks. */
object class_2246 {
    val field_10124 = class_2248("air")
    val field_10034 = class_2281()
    val field_10187 = class_2551()
}

/** BlockEntity; its cached state is the world's state at its position. */
open class class_2586(private val world: class_1937, private val pos: class_2338) {
    fun method_11010() = world.method_8320(pos)
}

/** ChestBlockEntity. */
class class_2595(world: class_1937, pos: class_2338) : class_2586(world, pos), class_1263 {
    override val stacks = Array(27) { class_1799.field_8037 }
}

/** SignBlockEntity. */
class class_2625(world: class_1937, pos: class_2338) : class_2586(world, pos) {
    private val texts = HashMap<Boolean, class_8242>()

    /**
     * This always returns true, while the game returns false when the new text equals the old one.
     */
    fun method_49840(text: class_8242, front: Boolean): Boolean {
        texts[front] = text
        return true
    }

    /**
     * A side that was never set gives null here, while the game always holds a text for each side
     * and starts it empty.
     */
    fun method_49843(front: Boolean) = texts[front]
}

/** SignText. */
class class_8242(private val messages: Array<class_2561>, private val filtered: Array<class_2561>, val color: class_1767, val glowing: Boolean) {
    fun method_49859(line: Int, filtered: Boolean) = (if (filtered) this.filtered else messages)[line]
}

/** World. */
open class class_1937(private val key: class_5321) {
    private val states = HashMap<class_2338, class_2680>()
    private val blockEntities = HashMap<class_2338, class_2586>()

    fun method_27983() = key
    fun method_8320(pos: class_2338) = states[pos] ?: class_2246.field_10124.method_9564()
    fun method_8321(pos: class_2338) = blockEntities[pos]
    fun method_22347(pos: class_2338) = method_8320(pos).method_26204() == class_2246.field_10124
    fun method_8501(pos: class_2338, state: class_2680) = method_8652(pos, state, 3)

    /**
     * Flags are ignored here, and no neighbour updates or block callbacks run. The method always
     * returns true, while the game returns false when nothing changed.
     */
    fun method_8652(pos: class_2338, state: class_2680, flags: Int): Boolean {
        val old = method_8320(pos)
        states[pos] = state
        if (old.method_26204() != state.method_26204()) {
            blockEntities.remove(pos)
            when (state.method_26204()) {
                class_2246.field_10034 -> blockEntities[pos] = class_2595(this, pos)
                class_2246.field_10187 -> blockEntities[pos] = class_2625(this, pos)
            }
            // The half left of a double chest turns single, as the game's neighbour update does.
            if (old.method_26204() == class_2246.field_10034 && old.method_11654(class_2281.field_10770) != class_2745.field_12569) {
                val partner = class_2281.partner(pos, old)
                states[partner] = method_8320(partner).method_11657(class_2281.field_10770, class_2745.field_12569)
            }
        }
        return true
    }

    /** Writes each block with its facing and chest type, chest contents and sign lines, as SNBT. */
    fun save(file: File) {
        val world = class_2487()
        for ((pos, state) in states) {
            if (state.method_26204() == class_2246.field_10124) continue
            val block = class_2487()
            block["block"] = class_2519(state.method_26204().id)
            block["facing"] = class_2519(state.method_11654(class_2383.field_11177).toString())
            when (val entity = blockEntities[pos]) {
                is class_2595 -> {
                    block["type"] = class_2519(state.method_11654(class_2281.field_10770).toString())
                    block["items"] = class_2487().apply {
                        entity.stacks.forEachIndexed { slot, stack -> if (!stack.method_7960()) put("$slot", class_2519(stack.toString())) }
                    }
                }
                is class_2625 -> block["lines"] = class_2499().apply {
                    (0..3).forEach { add(class_2519(entity.method_49843(true)?.method_49859(it, false)?.json ?: "\"\"")) }
                }
            }
            world[pos.method_23854()] = block
        }
        file.writeText(world.toString())
    }

    /** Reads back what save wrote, when there is such a file. */
    fun load(file: File) {
        if (!file.exists()) return
        for ((key, value) in class_2522.method_10718(file.readText())) {
            val (x, y, z) = key.split(", ").map(String::toInt)
            val pos = class_2338(x, y, z)
            val block = value as class_2487
            fun text(name: String) = (block[name] as? class_2519)?.value
            var state = listOf(class_2246.field_10034, class_2246.field_10187).first { it.id == text("block") }.method_9564()
            state = state.method_11657(class_2383.field_11177, class_2350.values().first { it.toString() == text("facing") })
            text("type")?.let { type -> state = state.method_11657(class_2281.field_10770, class_2745.values().first { it.toString() == type }) }
            method_8652(pos, state, 3)
            (block["items"] as? class_2487)?.forEach { (slot, item) ->
                (blockEntities[pos] as class_2595).method_5447(slot.toInt(), class_1799.parse((item as class_2519).value))
            }
            (block["lines"] as? class_2499)?.let { lines ->
                val messages = lines.map { class_2561((it as class_2519).value) }.toTypedArray()
                (blockEntities[pos] as class_2625).method_49840(class_8242(messages, messages.clone(), class_1767.field_7963, false), true)
            }
        }
    }
}

/** ServerWorld. */
class class_3218(key: class_5321) : class_1937(key)
