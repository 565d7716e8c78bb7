/*
 * Runs the console in a child JVM on the test classpath, started by the first send in a folder
 * that is wiped when the Console is made. send writes lines to the process's stdin, await polls
 * the log file, and run adds stop, waits for exit and clears the process. A later send or run
 * therefore starts a new server in the same folder, with the files the last one saved.
 */
package tech.zalretec.pebbles.chestshop

import java.io.File
import java.util.UUID

/**
 * Runs the stand-in server console (net.minecraft.server.Main, the README's start) in its own JVM, in a fresh
 * folder under target/, and feeds it console lines. Its output goes to out.txt there.
 */
class Console(name: String) {
    val dir = File("target/console/$name").apply { deleteRecursively(); mkdirs() }
    private val output = File(dir, "out.txt")
    private var process: Process? = null

    fun send(vararg lines: String): Console {
        // Reuses the running process and starts one only when there is none; stderr is merged into
        // out.txt.
        val running = process ?: ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main")
            .directory(dir).redirectErrorStream(true).redirectOutput(output).start().also { process = it }
        running.outputStream.write(lines.joinToString("\n", postfix = "\n").toByteArray())
        running.outputStream.flush()
        return this
    }

    /** Waits until the output holds the text. */
    fun await(text: String): Console {
        val deadline = System.currentTimeMillis() + 60_000
        while (text !in output.readText()) {
            // After 60 seconds without the text it fails and shows the log so far.
            check(System.currentTimeMillis() < deadline) { "No \"$text\" in:\n${output.readText()}" }
            Thread.sleep(50)
        }
        return this
    }

    /** Sends the lines and stop, and gives the whole output of the run. */
    fun run(vararg lines: String): String {
        send(*lines, "stop")
        process!!.waitFor()
        process = null
        return output.readText()
    }

    fun file(path: String) = File(dir, "config/pebbles-chestshop/$path")

    companion object {
        // A name-based UUID, so tests can name a player's files and log lines in advance.
        fun uuid(name: String): UUID = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())

        /** The lines by which the owner, holding paper, turns a chest at x 64 0 holding `items` into a shop. */
        fun shop(owner: String, x: Int, type: String, price: Int, items: String = "minecraft:diamond 10") = arrayOf(
            "place $owner $x 64 0", "put $x 64 0 $items", "use $owner $x 64 0", "$owner /chestshop settype $type", "$owner /chestshop setprice $price"
        )
    }
}
