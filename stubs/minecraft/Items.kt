// Stand-in for Minecraft 1.20.1's identifiers, item registry, items, stacks and inventories, under their
// intermediary names. Items come from a registry keyed by id; stacks carry item, count (max 64) and optional NBT.
package net.minecraft

/** Identifier; the namespace defaults to minecraft. */
data class class_2960(val namespace: String, val path: String) {
    constructor(id: String) : this(id.substringBefore(':', "minecraft"), id.substringAfter(':'))

    fun method_12832() = path

    override fun toString() = "$namespace:$path"

    companion object {
        fun method_12829(id: String) = if (id.matches(Regex("([a-z0-9_.-]+:)?[a-z0-9_./-]+"))) class_2960(id) else null
    }
}

/** RegistryKey. */
class class_5321(private val value: class_2960) {
    fun method_29177() = value
}

/** Registry: holds an entry for every id asked for, as the game holds every item; no id gives air. */
class class_2378<T : Any>(private val create: (class_2960) -> T) {
    private val entries = LinkedHashMap<class_2960, T>()

    fun method_10223(id: class_2960?): T {
        val key = id ?: class_2960("air")
        // An unknown id makes a new item here, whereas Minecraft's item registry gives air for it.
        return entries.getOrPut(key) { create(key) }
    }

    fun method_10221(value: T) = entries.entries.first { it.value == value }.key
}

/** Registries. */
object class_7923 {
    val field_41178 = class_2378(::class_1792)
}

/** Item; its name is the English words of its id. */
class class_1792(val id: class_2960) {
    fun method_7848() = class_2561.method_43470(id.path.split('_').joinToString(" ") { it.replaceFirstChar(Char::uppercaseChar) })
}

/** Items. */
object class_1802 {
    val field_8871 = item("gray_stained_glass_pane")
    val field_8107 = item("arrow")
    val field_8687 = item("emerald")

    private fun item(path: String) = class_7923.field_41178.method_10223(class_2960(path))
}

/** ItemStack. */
class class_1799(private val item: class_1792, private var count: Int = 1) {
    private var nbt: class_2487? = null

    fun method_7909() = item
    fun method_7947() = count
    fun method_7939(count: Int) { this.count = count }
    /**
     * Always 64 here; in Minecraft the limit depends on the item, such as 16 for snowballs and 1
     * for tools.
     */
    fun method_7914() = 64
    fun method_7960() = item.id.path == "air" || count <= 0
    fun method_7969() = nbt
    fun method_7980(nbt: class_2487?) { this.nbt = nbt }

    fun method_7911(key: String) = (nbt ?: class_2487().also { nbt = it }).getOrPut(key) { class_2487() } as class_2487

    /** The custom name from display.Name, else the item's name. */
    fun method_7964() = ((nbt?.get("display") as? class_2487)?.get("Name") as? class_2519)
        ?.let { class_2561.class_2562.method_10877(it.value) } ?: item.method_7848()

    fun method_7977(name: class_2561?): class_1799 {
        // A null name throws here; in Minecraft, setting a null custom name removes it.
        method_7911("display").method_10566("Name", class_2519(class_2561.class_2562.method_10867(name!!)))
        return this
    }

    /** A copy with its own NBT and the given count. */
    fun method_46651(count: Int) = class_1799(item, count).also { it.nbt = nbt?.let { tag -> class_2522.method_10718(tag.toString()) } }

    /** "ITEM COUNT [SNBT]", the form the console's give and put lines take. */
    override fun toString() = "${class_7923.field_41178.method_10221(item)} $count" + (nbt?.let { " $it" } ?: "")

    companion object {
        val field_8037 = class_1799(class_7923.field_41178.method_10223(null), 0)

        /** Reads "ITEM [COUNT] [SNBT]". */
        fun parse(text: String): class_1799 {
            val words = text.trim().split(Regex("\\s+"), 3)
            return class_1799(class_7923.field_41178.method_10223(class_2960(words[0])), words.getOrNull(1)?.toInt() ?: 1).apply {
                words.getOrNull(2)?.let { method_7980(class_2522.method_10718(it)) }
            }
        }

        fun method_31577(stack: class_1799, other: class_1799) = stack.item == other.item && stack.nbt == other.nbt
    }
}

/** Inventory: a fixed row of stacks. */
interface class_1263 {
    val stacks: Array<class_1799>

    fun method_5439() = stacks.size
    fun method_5438(slot: Int) = stacks[slot]
    fun method_5447(slot: Int, stack: class_1799) { stacks[slot] = stack }

    /** Takes up to amount from the slot. */
    fun method_5434(slot: Int, amount: Int): class_1799 {
        val stack = stacks[slot]
        if (stack.method_7960()) return class_1799.field_8037
        val taken = stack.method_46651(minOf(amount, stack.method_7947()))
        stack.method_7939(stack.method_7947() - taken.method_7947())
        if (stack.method_7960()) stacks[slot] = class_1799.field_8037
        return taken
    }
}

/** SimpleInventory. */
class class_1277(size: Int) : class_1263 {
    override val stacks = Array(size) { class_1799.field_8037 }
}

/** PlayerInventory: 36 slots; slot 0 is the main hand. */
class class_1661 : class_1263 {
    override val stacks = Array(36) { class_1799.field_8037 }

    fun method_7395(stack: class_1799) = stacks.indexOfFirst { !it.method_7960() && class_1799.method_31577(it, stack) }

    /** Adds to a stack of the same kind with room, else takes the first empty slot; with neither it is dropped. */
    fun method_7398(stack: class_1799) {
        val same = stacks.firstOrNull { !it.method_7960() && class_1799.method_31577(it, stack) && it.method_7947() < it.method_7914() }
        val empty = stacks.indexOfFirst { it.method_7960() }
        // The whole count joins that stack even past 64, and with no free slot the stack is simply
        // lost; Minecraft splits it over slots up to each stack's limit and drops the rest in the
        // world.
        if (same != null) same.method_7939(same.method_7947() + stack.method_7947()) else if (empty >= 0) stacks[empty] = stack
    }
}
