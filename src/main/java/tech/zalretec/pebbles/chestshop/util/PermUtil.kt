/*
 * Answers the mod's two permission questions: a command node through the Fabric permissions API,
 * with op level 2 deciding when no provider does, and whether Flan lets a player open containers
 * at a block, judged by the claim covering that position, if any.
 */
package tech.zalretec.pebbles.chestshop.util

import io.github.flemmli97.flan.api.ClaimHandler
import io.github.flemmli97.flan.api.permission.PermissionRegistry
import me.lucko.fabric.api.permissions.v0.Permissions
import net.minecraft.class_2168
import net.minecraft.class_2338
import net.minecraft.class_3222

object PermUtil {
    /**
     * True when the source holds the node; without a permission provider, ops (level 2) do.
     */
    fun commandRequiresPermission(source: class_2168, node: String): Boolean {
        return Permissions.check(source, node, 2)
    }

    /**
     * True when Flan lets the player open containers at pos.
     */
    fun flanInteractPermission(player: class_3222, pos: class_2338): Boolean {
        return ClaimHandler.getPermissionStorage(player.method_51469()).getForPermissionCheck(pos)
            .canInteract(player, PermissionRegistry.OPENCONTAINER, pos)
    }
}
