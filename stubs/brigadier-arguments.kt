// Stand-in for Brigadier's argument types: a word, and an integer with a minimum.
package com.mojang.brigadier.arguments

import com.mojang.brigadier.CommandContext
import com.mojang.brigadier.CommandSyntaxException

interface ArgumentType<T> {
    fun parse(word: String): T
}

class IntegerArgumentType private constructor(private val minimum: Int) : ArgumentType<Int> {
    override fun parse(word: String): Int {
        val value = word.toIntOrNull() ?: throw CommandSyntaxException("Invalid integer '$word'")
        if (value < minimum) throw CommandSyntaxException("Integer must not be less than $minimum, found $value")
        return value
    }

    companion object {
        fun integer(min: Int) = IntegerArgumentType(min)
        fun getInteger(context: CommandContext<*>, name: String) = context.getArgument(name, Int::class.java)
    }
}

class StringArgumentType private constructor() : ArgumentType<String> {
    /**
     * Takes one bare word; Brigadier's string() also reads a quoted phrase with spaces.
     */
    override fun parse(word: String) = word

    companion object {
        fun string() = StringArgumentType()
        fun getString(context: CommandContext<*>, name: String) = context.getArgument(name, String::class.java)
    }
}
