// Stand-in for Mojang's Brigadier: command builders and a dispatcher that walks the registered literal and argument
// nodes, skips those whose requirement fails, runs the last one's command, and reports what it cannot parse.
package com.mojang.brigadier

import com.mojang.brigadier.arguments.ArgumentType
import java.util.function.Predicate

fun interface Command<S> {
    fun run(context: CommandContext<S>): Int
}

class CommandSyntaxException(message: String) : Exception(message)

class CommandContext<S>(val source: S, private val arguments: Map<String, Any>) {
    @Suppress("UNCHECKED_CAST")
    fun <V> getArgument(name: String, type: Class<V>) = arguments.getValue(name) as V
}

abstract class ArgumentBuilder<S, T : ArgumentBuilder<S, T>> {
    val arguments = mutableListOf<ArgumentBuilder<S, *>>()
    var command: Command<S>? = null
    var requirement = Predicate<S> { true }

    fun then(argument: ArgumentBuilder<S, *>) = self().also { arguments += argument }
    fun executes(command: Command<S>) = self().also { this.command = command }
    fun requires(requirement: Predicate<S>) = self().also { this.requirement = requirement }

    @Suppress("UNCHECKED_CAST")
    private fun self() = this as T
}

class LiteralArgumentBuilder<S>(val literal: String) : ArgumentBuilder<S, LiteralArgumentBuilder<S>>()

class RequiredArgumentBuilder<S, T>(val name: String, val type: ArgumentType<T>) : ArgumentBuilder<S, RequiredArgumentBuilder<S, T>>()

class CommandDispatcher<S> {
    private val root = LiteralArgumentBuilder<S>("")

    fun register(command: LiteralArgumentBuilder<S>) {
        root.then(command)
    }

    fun execute(input: String, source: S): Int {
        val arguments = HashMap<String, Any>()
        var node: ArgumentBuilder<S, *> = root
        // Each argument here takes exactly one whitespace-separated word, with no backtracking,
        // unlike Brigadier's reader-based parsing.
        for (word in input.trim().split(Regex("\\s+"))) {
            val children = node.arguments.filter { it.requirement.test(source) }
            node = children.firstOrNull { it is LiteralArgumentBuilder && it.literal == word }
                ?: children.filterIsInstance<RequiredArgumentBuilder<S, *>>().firstOrNull()?.also { arguments[it.name] = it.type.parse(word)!! }
                ?: throw CommandSyntaxException("Unknown or incomplete command")
        }
        val command = node.command ?: throw CommandSyntaxException("Unknown or incomplete command")
        return command.run(CommandContext(source, arguments))
    }
}
