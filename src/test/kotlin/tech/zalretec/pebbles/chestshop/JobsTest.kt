package tech.zalretec.pebbles.chestshop

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import tech.zalretec.pebbles.chestshop.Console.Companion.shop
import tech.zalretec.pebbles.chestshop.Console.Companion.uuid

/**
 * One test a job of shared/JOBS.md, then the refusals the jobs rest on, each played at the stand-in console as
 * players would. Alice owns the shops; Bob trades with them.
 */
class JobsTest {
    private val alice = uuid("Alice")
    private val bob = uuid("Bob")
    private val start = arrayOf("join Alice", "join Bob", "give Alice minecraft:paper")
    private val buyShop = start + shop("Alice", 0, "buy", 5)
    private val aliceShop = "shops/${alice}0, 64, 0.json"

    private fun assertIn(output: String, text: String) = assertTrue(text in output, output)

    @Test
    fun `J1 the mod loads through fabric_mod_json and writes its default config`() {
        val console = Console("j1")
        val output = console.run("/chestshop reload")
        assertIn(output, "Pebble's Chestshop Initialized!")
        assertIn(output, "[console] Reloaded ChestShop shops and config!")
        assertIn(console.file("config.json").readText(), "\"economy\": \"impactor\",\n  \"currencyName\": \"PokeDollar\",\n  \"configItem\": \"minecraft:paper\"")
    }

    @Test
    fun `J3 a buy shop is created with its sign and its file`() {
        val console = Console("j3")
        val output = console.run(*buyShop, "show 0 64 -1")
        assertIn(output, """
            [Alice] [ChestShop] Shop creation started!
            [Alice] [ChestShop] Select shop type: [BUY] or [SELL]
            [Alice] [ChestShop] Click [HERE] to set a price.
            [Alice] [ChestShop] Shop created!
            [console] 0, 64, -1 oak_wall_sign[facing=north]: [BUY] | Diamond | 5 | Alice
        """.trimIndent())
        val file = console.file(aliceShop).readText()
        assertIn(file, "\"type\": \"buy\",\n    \"price\": 5\n  },\n  \"signLocation\": \"0, 64, -1\"")
    }

    @Test
    fun `J5 an unfinished creation times out once and frees the player, a finished one says nothing`() {
        val console = Console("j5").send(*start, "give Bob minecraft:paper", "place Alice 0 64 0", "put 0 64 0 minecraft:diamond", "use Alice 0 64 0", *shop("Bob", 4, "buy", 5))
        console.await("[Bob] [ChestShop] Shop created!")
        Thread.sleep(121_000)
        val output = console.run("use Alice 0 64 0")
        assertEquals(1, output.split("Shop creation session timed out!").size - 1, output)
        assertIn(output, "[Alice] [ChestShop] Shop creation session timed out!")
        assertEquals(2, output.split("[Alice] [ChestShop] Shop creation started!").size - 1, output)
    }
}
