/*
 * Renders MiniMessage markup as game text by serializing the Adventure component to JSON and
 * parsing that JSON back, then uses the same route for item lore, where each line is stored as its
 * JSON string under display.Lore.
 */
package tech.zalretec.pebbles.chestshop.util

import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer
import net.minecraft.class_1799
import net.minecraft.class_2499
import net.minecraft.class_2519
import net.minecraft.class_2561

/**
 * Turns MiniMessage text into the game's Text, through its JSON form.
 */
object PM {
    fun returnStyledText(text: String): class_2561 {
        val json = GsonComponentSerializer.gson().serialize(MiniMessage.miniMessage().deserialize(text))
        // The !! turns a null parse result into a NullPointerException.
        return class_2561.class_2562.method_10877(json)!!
    }

    /**
     * Replaces the stack's lore with these lines, each styled like returnStyledText.
     */
    fun setLore(itemStack: class_1799, lore: List<String>) {
        val loreList = class_2499()
        lore.forEach { loreList.add(class_2519.method_23256(class_2561.class_2562.method_10867(returnStyledText(it)))) }
        itemStack.method_7911("display").method_10566("Lore", loreList)
    }
}
