/*
 * Plays each job end to end: every test feeds a fresh Console scripted player and console lines,
 * then checks the log and the files under config/pebbles-chestshop. Economy accounts open at 100,
 * and all balance figures below start from that. Shop chests stand at z 0 and their signs at z -1,
 * where players trade.
 */
package tech.zalretec.pebbles.chestshop

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import tech.zalretec.pebbles.chestshop.Console.Companion.shop
import tech.zalretec.pebbles.chestshop.Console.Companion.uuid

/**
 * One test a job of the mod, then the refusals the jobs rest on, each played at the stand-in console as
 * players would. Alice owns the shops; Bob trades with them.
 */
class JobsTest {
    private val alice = uuid("Alice")
    private val bob = uuid("Bob")
    /**
     * Paper is the default configItem, the item Alice holds while using a chest to start a
     * creation.
     */
    private val start = arrayOf("join Alice", "join Bob", "give Alice minecraft:paper")
    /**
     * Chest at 0 64 0 with 10 diamonds and price 5; later trade lines use its sign at 0 64 -1.
     */
    private val buyShop = start + shop("Alice", 0, "buy", 5)
    /**
     * The file name is the owner's UUID run straight into the chest position.
     */
    private val aliceShop = "shops/${alice}0, 64, 0.json"
    /**
     * A custom name in SNBT, so to a shop a diamond carrying it is a different item from a plain
     * one.
     */
    private val gem = "{display:{Name:'{\"text\":\"Gem\"}'}}"

    private fun assertIn(output: String, text: String) = assertTrue(text in output, output)

    @Test
    fun `the mod loads through fabric_mod_json and writes its default config`() {
        val console = Console("load")
        val output = console.run("/chestshop reload")
        assertIn(output, "Pebble's Chestshop Initialized!")
        assertIn(output, "[console] Reloaded ChestShop shops and config!")
        assertIn(console.file("config.json").readText(), "\"economy\": \"impactor\",\n  \"currencyName\": \"PokeDollar\",\n  \"configItem\": \"minecraft:paper\"")
    }

    @Test
    fun `money moves in the economy the config names`() {
        val console = Console("economy")
        // This is written before the first send starts the server, so the mod reads it at load;
        // only economy is set.
        console.file("config.json").apply { parentFile.mkdirs() }.writeText("{\"economy\": \"pebbleseconomy\"}")
        val output = console.run(*buyShop, "use Bob 0 64 -1")
        // Bob's 100 less the price of 5 leaves 95.
        assertIn(output, "[pebbles economy] withdraw 5.0 from $bob: balance 95.0\n[Bob] [ChestShop] Bought item for 5.")
        assertFalse("[impactor]" in output, output)
    }

    @Test
    fun `a buy shop is created with its sign and its file`() {
        val console = Console("buy-shop")
        // Bob's chest at 2 64 -1 takes the spot where the sign of Alice's second shop would go, so
        // that creation fails.
        val output = console.run(*buyShop, "show 0 64 -1", "place Bob 2 64 -1", "put 2 64 -1 minecraft:emerald 5", *shop("Alice", 2, "buy", 5), "show 2 64 -1")
        assertIn(output, """
            [Alice] [ChestShop] Shop creation started!
            [Alice] [ChestShop] Select shop type: [BUY] or [SELL]
            [Alice] [ChestShop] Click [HERE] to set a price.
            [Alice] [ChestShop] Shop created!
            [console] 0, 64, -1 oak_wall_sign[facing=north]: [BUY] | Diamond | 5 | Alice
        """.trimIndent())
        val file = console.file(aliceShop).readText()
        assertIn(file, "\"type\": \"buy\",\n    \"price\": 5\n  },\n  \"signLocation\": \"0, 64, -1\"")
        assertIn(output, "[Alice] [ChestShop] The block in front of the chest must be empty to place the sign\n[console] 2, 64, -1 chest[facing=north,type=single]: 0: Emerald x5")
    }

    @Test
    fun `a sell shop takes its budget from the owner, not more than the owner has`() {
        val console = Console("sell-shop")
        // 101 is one more than Alice's 100, so it is refused; 20 then leaves her 80.
        val output = console.run(*start, *shop("Alice", 0, "sell", 5), "Alice /chestshop setsellbudget 101", "Alice /chestshop setsellbudget 20", "show 0 64 -1")
        assertIn(output, "[Alice] [ChestShop] Click [HERE] to set a sell budget.\n[Alice] [ChestShop] You don't have enough PokeDollar to set that budget")
        assertIn(output, "[impactor] withdraw 20.0 from $alice: balance 80.0\n[Alice] [ChestShop] Shop created!")
        assertIn(output, ": [SELL] | Diamond | 5 | Alice")
        assertIn(console.file(aliceShop).readText(), "\"sellBudget\": 20")
    }

    @Test
    fun `an unfinished creation times out once and frees the player, a finished one says nothing`() {
        // send keeps the server up: Alice leaves a session open on a one-diamond chest, while Bob,
        // given his own paper, completes a shop at x 4.
        val console = Console("timeout").send(*start, "give Bob minecraft:paper", "place Alice 0 64 0", "put 0 64 0 minecraft:diamond", "use Alice 0 64 0", *shop("Bob", 4, "buy", 5))
        console.await("[Bob] [ChestShop] Shop created!")
        // Just over two minutes, so that Alice's session expires meanwhile.
        Thread.sleep(121_000)
        val output = console.run("use Alice 0 64 0")
        // n occurrences split into n+1 parts, so there is one timeout in all, Alice's, and Bob's
        // finished session printed none; her two starts show she could begin again.
        assertEquals(1, output.split("Shop creation session timed out!").size - 1, output)
        assertIn(output, "[Alice] [ChestShop] Shop creation session timed out!")
        assertEquals(2, output.split("[Alice] [ChestShop] Shop creation started!").size - 1, output)
    }

    @Test
    fun `a player buys one item and the owner's unclaimed balance grows`() {
        val console = Console("buy")
        // The x 2 shop holds one Gem-named diamond, which Bob buys; the five plain diamonds put in
        // afterwards do not match its NBT, so his next try fails.
        val output = console.run(
            *buyShop, "use Bob 0 64 -1", "show Bob", "show 0 64 0",
            *shop("Alice", 2, "buy", 5, "minecraft:diamond 1 $gem"), "use Bob 2 64 -1", "put 2 64 0 minecraft:diamond 5", "use Bob 2 64 -1", "show 2 64 0"
        )
        assertIn(output, "[impactor] withdraw 5.0 from $bob: balance 95.0\n[Bob] [ChestShop] Bought item for 5.")
        assertIn(output, "[console] Bob slot 0: Diamond x1\n[console] 0, 64, 0 chest[facing=north,type=single]: 0: Diamond x9")
        assertIn(output, "[Bob] [ChestShop] Not enough items in chest to buy.\n[console] 2, 64, 0 chest[facing=north,type=single]: 0: Diamond x5")
        // Two sales of 5 leave Alice 10.0 unclaimed in her balance file.
        assertEquals("10.0", console.file("balances/$alice.json").readText())
    }

    @Test
    fun `buying is refused to the owner, without the money and from an empty chest`() {
        // The x 0 shop asks 150, above Bob's 100; the x 2 shop holds a single diamond, so Bob's
        // second try there finds it empty.
        val output = Console("buy-refusals").run(
            *start, *shop("Alice", 0, "buy", 150), *shop("Alice", 2, "buy", 5, "minecraft:diamond 1"),
            "use Alice 2 64 -1", "use Bob 0 64 -1", "use Bob 2 64 -1", "use Bob 2 64 -1"
        )
        assertIn(output, "[Alice] [ChestShop] You cannot buy from your own shop!\n[Bob] [ChestShop] Not enough PokeDollar to buy.")
        assertIn(output, "[Bob] [ChestShop] Bought item for 5.\n[Bob] [ChestShop] Not enough items in chest to buy.")
    }

    @Test
    fun `a player sells one item and the budget pays for it`() {
        val console = Console("sell")
        // The x 2 shop buys Gem-named diamonds into a chest already holding 64 of them, and a
        // plain diamond is put beside them before Bob sells.
        val output = console.run(
            *start, *shop("Alice", 0, "sell", 5), "Alice /chestshop setsellbudget 20",
            "give Bob minecraft:diamond 2", "use Bob 0 64 -1", "show Bob", "show 0 64 0",
            *shop("Alice", 2, "sell", 5, "minecraft:diamond 64 $gem"), "Alice /chestshop setsellbudget 20",
            "put 2 64 0 minecraft:diamond", "give Bob minecraft:diamond 1 $gem", "use Bob 2 64 -1", "show 2 64 0"
        )
        assertIn(output, "[impactor] deposit 5.0 to $bob: balance 105.0\n[Bob] [ChestShop] Sold item for 5 PokeDollar.")
        // Bob keeps one of his two diamonds, the chest goes from 10 to 11, and the budget from 20
        // to 15.
        assertIn(output, "[console] Bob slot 0: Diamond x1\n[console] 0, 64, 0 chest[facing=north,type=single]: 0: Diamond x11")
        assertIn(console.file(aliceShop).readText(), "\"sellBudget\": 15")
        // The sold Gem fits neither the full slot 0 nor the plain diamond in slot 1, so it takes
        // slot 2.
        assertIn(output, "[console] 2, 64, 0 chest[facing=north,type=single]: 0: Gem x64, 1: Diamond x1, 2: Gem x1")
    }

    @Test
    fun `selling is refused without the item, to a full chest and past the budget`() {
        // One stack of 64 plus 26 more fill all 27 slots of the x 0 chest, and the x 2 budget of 5
        // covers one sale; Bob first has no diamonds, then 3.
        val output = Console("sell-refusals").run(
            *start, *shop("Alice", 0, "sell", 5, "minecraft:diamond 64"), "Alice /chestshop setsellbudget 20",
            *Array(26) { "put 0 64 0 minecraft:diamond 64" }, *shop("Alice", 2, "sell", 5), "Alice /chestshop setsellbudget 5",
            "use Bob 0 64 -1", "give Bob minecraft:diamond 3", "use Bob 0 64 -1", "use Bob 2 64 -1", "use Bob 2 64 -1"
        )
        assertIn(output, "[Bob] [ChestShop] You do not have enough items!\n[Bob] [ChestShop] The chest is full!")
        assertIn(output, "[Bob] [ChestShop] Sold item for 5 PokeDollar.\n[Bob] [ChestShop] Shop ran out of budget!")
    }

    @Test
    fun `a shop chest opens for its owner and an op only`() {
        // Alice comes back with empty hands, as the paper in her hand would start a creation instead.
        val output = Console("open").run(
            *buyShop, "quit Alice", "join Alice", "join Carol", "op Carol", "use Alice 0 64 0", "use Bob 0 64 0", "use Carol 0 64 0"
        )
        assertIn(output, "[console] Alice opens the chest\n[console] 0, 64, 0 chest[facing=north,type=single]: 0: Diamond x10")
        // No claim is made and Flan allows interaction outside claims, so the shop itself refuses
        // Bob; only the op Carol gets through.
        assertIn(output, "[Bob] [ChestShop] You do not have permission to do that!\n[Carol] [ChestShop] Overriding shop chest protection...\n[console] Carol opens the chest")
    }

    @Test
    fun `breaking removes a shop for its owner or an op only, and refunds the budget`() {
        val console = Console("break")
        // Bob tries the chest and then the sign of the x 0 sell shop, whose budget is 20; both
        // stay, each with a refusal.
        val output = console.run(
            *start, *shop("Alice", 0, "sell", 5), "Alice /chestshop setsellbudget 20", *shop("Alice", 2, "buy", 5), "join Carol", "op Carol",
            "break Bob 0 64 0", "break Bob 0 64 -1", "show 0 64 0", "show 0 64 -1", "break Alice 0 64 -1", "show 0 64 -1", "break Carol 2 64 0", "show 2 64 0"
        )
        assertIn(output, "[Bob] [ChestShop] You do not have permission to do that!\n".repeat(2) + "[console] 0, 64, 0 chest")
        assertIn(output, "[console] 0, 64, -1 oak_wall_sign[facing=north]: [SELL]")
        assertIn(output, "[Alice] [ChestShop] Shop removed!\n[console] 0, 64, -1 air")
        assertIn(output, "[Carol] [ChestShop] Overriding shop chest protection...\n[Carol] [ChestShop] Shop removed!\n[console] 2, 64, 0 air")
        assertFalse(console.file(aliceShop).exists() || console.file("shops/${alice}2, 64, 0.json").exists())
        // The unspent budget of 20 returns to Alice as unclaimed balance.
        assertEquals("20.0", console.file("balances/$alice.json").readText())
    }

    @Test
    fun `a chest does not join a shop chest but joins an ordinary one`() {
        // A chest beside the shop chest is refused and removed, while plain chests at x 5 and 6
        // join, the second as the right half.
        val output = Console("join-chests").run(*buyShop, "place Bob 1 64 0", "show 1 64 0", "show 0 64 0", "place Bob 5 64 0", "place Bob 6 64 0", "show 6 64 0")
        assertIn(output, "[Bob] [ChestShop] Double chests are not supported!\n[console] 1, 64, 0 air\n[console] 0, 64, 0 chest[facing=north,type=single]")
        assertIn(output, "[console] 6, 64, 0 chest[facing=north,type=right]")
    }

    @Test
    fun `the overview lists the player's shops 36 a page`() {
        // 36 buy shops at even x from 0 to 70, priced 0 to 35, fill page one; a sell shop at x 72
        // priced 36 lands on page two.
        val shops = (0 until 36).flatMap { shop("Alice", 2 * it, "buy", it).asList() } + shop("Alice", 72, "sell", 36) + "Alice /chestshop setsellbudget 50"
        val output = Console("overview").run(
            *start, *shops.toTypedArray(), "/chestshop", "Alice /chestshop", "show Alice", "click Alice 53", "show Alice", "click Alice 45", "show Alice"
        )
        assertIn(output, "[console] Only players can use this command")
        val page = "[console] Alice screen 9: Buy: Diamond - 0 PokeDollar x1 | Location: 0, 64, 0 | Dimension: overworld | Sign Location: 0, 64, -1\n"
        // Three parts mean page one was shown twice, before Next page and after Previous page; its
        // 36 shops fill slots 9 to 44, so price 35 sits in slot 44.
        assertEquals(3, output.split(page).size, output)
        assertEquals(3, output.split("[console] Alice screen 44: Buy: Diamond - 35 PokeDollar").size, output)
        assertIn(output, "Alice screen 45: Previous page x1\n[console] Alice screen 49: Unclaimed balance: 0.0 x1 | Click to claim\n[console] Alice screen 53: Next page x1")
        assertIn(output, "[console] Alice screen 9: Sell: Diamond - 36 PokeDollar x1 | Location: 72, 64, 0 | Dimension: overworld | Sign Location: 72, 64, -1 | Remaining budget: 50\n[console] Alice screen 45")
    }

    @Test
    fun `the owner claims the unclaimed balance from the overview`() {
        // Bob's purchase leaves Alice 5 unclaimed; the first click on slot 49 pays it into her
        // account, and the second finds nothing.
        val output = Console("claim").run(*buyShop, "use Bob 0 64 -1", "Alice /chestshop", "click Alice 49", "show Alice", "click Alice 49")
        assertIn(output, "[impactor] deposit 5.0 to $alice: balance 105.0\n[Alice] [ChestShop] You have withdrawn 5.0 PokeDollar from your chest shop balance.")
        assertIn(output, "[console] Alice screen 49: Unclaimed balance: 0.0 x1 | Click to claim")
        assertIn(output, "[Alice] [ChestShop] You have no balance to withdraw.")
    }

    @Test
    fun `reload re-reads the shop files and the config, for the console and ops only`() {
        // Waiting for the show line makes sure the shop file exists before the test edits files
        // under the running server.
        val console = Console("reload").send(*buyShop, "show 0 64 -1").await("[console] 0, 64, -1")
        for ((path, old, new) in listOf(Triple(aliceShop, "\"price\": 5", "\"price\": 500"), Triple("config.json", "PokeDollar", "Coins"))) {
            console.file(path).writeText(console.file(path).readText().replace(old, new))
        }
        val output = console.run("Bob /chestshop reload", "/chestshop reload", "use Bob 0 64 -1")
        // The command's requirement hides reload from Bob, so it reads as unknown; after the
        // console's reload, the 500 price above Bob's 100 and the Coins name show that both files
        // were re-read.
        assertIn(output, "[Bob] Unknown or incomplete command\n[console] Reloaded ChestShop shops and config!\n[Bob] [ChestShop] Not enough Coins to buy.")
    }

    @Test
    fun `a player with an unclaimed balance is told on joining`() {
        // Bob buys while Alice is offline, so her notice comes on rejoining; Bob, owed nothing,
        // gets none.
        val output = Console("join-notice").run(*buyShop, "quit Alice", "use Bob 0 64 -1", "quit Bob", "join Alice", "join Bob")
        assertIn(output, "[Alice] [ChestShop] You have unclaimed chest shop balance. Type /chestshop or click [HERE]")
        assertFalse("[Bob] [ChestShop] You have unclaimed" in output, output)
    }

    @Test
    fun `balances and shops are saved, and the next start loads them`() {
        val console = Console("save-load").send(*buyShop, "use Bob 0 64 -1", "quit Alice", "show 0 64 0").await("[console] 0, 64, 0")
        assertEquals("5.0", console.file("balances/$alice.json").readText())
        // With no lines this just stops the server; the next run starts a new one in the same,
        // unwiped folder, which must load what was saved.
        console.run()
        val output = console.run("join Alice", "join Bob", "use Bob 0 64 -1")
        assertIn(output, "[Alice] [ChestShop] You have unclaimed chest shop balance.")
        assertIn(output, "[Bob] [ChestShop] Bought item for 5.")
        assertEquals("10.0", console.file("balances/$alice.json").readText())
    }

    @Test
    fun `shop creation refuses what it cannot sell and steps out of order`() {
        // One refusal per group: commands from the console and with no session, an empty and then
        // a mixed chest, a double chest at x 10 and 11, the existing x 4 shop, and a second use of
        // the x 6 chest.
        val output = Console("creation-refusals").run(
            *start, "/chestshop settype buy", "Alice /chestshop settype buy", "Alice /chestshop setprice 5", "Alice /chestshop setsellbudget 5",
            "place Alice 0 64 0", "use Alice 0 64 0", "put 0 64 0 minecraft:diamond", "put 0 64 0 minecraft:emerald", "use Alice 0 64 0",
            "place Alice 10 64 0", "place Alice 11 64 0", "put 10 64 0 minecraft:diamond", "use Alice 10 64 0",
            *shop("Alice", 4, "buy", 5), "use Alice 4 64 0",
            "place Alice 6 64 0", "put 6 64 0 minecraft:diamond", "use Alice 6 64 0", "use Alice 6 64 0", "Alice /chestshop setprice -1"
        )
        assertIn(output, "[console] Only players can use this command\n" + "[Alice] Invalid shop creation state or no session exists\n".repeat(3))
        assertIn(output, "[Alice] [ChestShop] The chest is empty!\n[Alice] [ChestShop] The chest contains mismatched items!\n[Alice] [ChestShop] Double chests are not supported!")
        assertIn(output, "[Alice] [ChestShop] A shop already exists here!")
        // A price of -1 fails the argument's minimum of 0 before the command runs.
        assertIn(output, "[Alice] [ChestShop] Select shop type: [BUY] or [SELL]\n[Alice] [ChestShop] Shop creation already in progress!\n[Alice] Integer must not be less than 0, found -1")
    }
}
