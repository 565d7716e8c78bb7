// Stand-in for Minecraft 1.20.1's text and NBT classes, under their intermediary names. Text keeps the JSON it was
// made from; NBT compounds, lists and strings print as SNBT, and StringNbtReader parses that back.
package net.minecraft

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive

/** Text. */
open class class_2561(val json: String) {
    /** The plain text of this component and its children. */
    val string: String get() = plain(JsonParser.parseString(json))

    /** Text.Serializer. */
    class class_2562 {
        companion object {
            /**
             * Any string is kept here without parsing, while the game parses the JSON and throws
             * on malformed input.
             */
            fun method_10877(json: String): class_2561? = class_2561(json)
            fun method_10867(text: class_2561): String = text.json
        }
    }

    companion object {
        fun method_43470(text: String) = class_2561(JsonPrimitive(text).toString())

        /**
         * A translatable component yields its key here, and its arguments are dropped, while the
         * game gives the translated text.
         */
        private fun plain(element: JsonElement): String = when {
            element.isJsonPrimitive -> element.asString
            element.isJsonArray -> element.asJsonArray.joinToString("") { plain(it) }
            else -> element.asJsonObject.let { (it["text"] ?: it["translate"])?.asString.orEmpty() + (it["extra"]?.let(::plain) ?: "") }
        }
    }
}

/** NbtElement. */
interface class_2520

/** NbtString. */
data class class_2519(val value: String) : class_2520 {
    override fun toString() = "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""

    companion object {
        fun method_23256(value: String) = class_2519(value)
    }
}

/** NbtList. */
class class_2499 : ArrayList<class_2520>(), class_2520 {
    override fun toString() = joinToString(",", "[", "]")
}

/** NbtCompound. */
class class_2487 : LinkedHashMap<String, class_2520>(), class_2520 {
    fun method_10566(key: String, element: class_2520): class_2520? = put(key, element)

    override fun toString() = entries.joinToString(",", "{", "}") { (key, value) ->
        (if (key.matches(Regex("[A-Za-z0-9._+-]+"))) key else class_2519(key).toString()) + ":" + value
    }
}

/** StringNbtReader: SNBT compounds, lists, and strings quoted either way or bare. */
class class_2522 private constructor(private val snbt: String) {
    private var index = 0

    private fun peek(): Char? {
        while (index < snbt.length && snbt[index].isWhitespace()) index++
        return snbt.getOrNull(index)
    }

    private fun expect(char: Char) {
        if (peek() != char) throw IllegalArgumentException("Expected '$char' at $index in $snbt")
        index++
    }

    private fun string(): String {
        val quote = peek()
        if (quote == '"' || quote == '\'') {
            val text = StringBuilder()
            index++
            while (snbt[index] != quote) {
                if (snbt[index] == '\\') index++
                text.append(snbt[index++])
            }
            index++
            return text.toString()
        }
        val start = index
        // Bare values always become strings here, while the game reads bare numbers and booleans
        // as numeric tags.
        while (index < snbt.length && (snbt[index].isLetterOrDigit() || snbt[index] in "._+-")) index++
        if (index == start) throw IllegalArgumentException("Expected a value at $index in $snbt")
        return snbt.substring(start, index)
    }

    private fun element(): class_2520 = when (peek()) {
        '{' -> class_2487().also { compound ->
            index++
            while (peek() != '}') {
                val key = string()
                expect(':')
                compound[key] = element()
                if (peek() == ',') index++
            }
            index++
        }
        '[' -> class_2499().also { list ->
            index++
            while (peek() != ']') {
                list.add(element())
                if (peek() == ',') index++
            }
            index++
        }
        else -> class_2519(string())
    }

    companion object {
        fun method_10718(snbt: String) = class_2522(snbt).element() as class_2487
    }
}
