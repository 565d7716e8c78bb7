// Stand-in for Flan's claim API: a claim store per world. Interaction is allowed outside every claim and to a
// claim's owner. No console line makes a claim.
package io.github.flemmli97.flan.api

import io.github.flemmli97.flan.api.permission.ClaimPermission
import java.util.UUID
import net.minecraft.class_2338
import net.minecraft.class_3218
import net.minecraft.class_3222

object ClaimHandler {
    private val storages = HashMap<class_3218, ClaimStorage>()

    fun getPermissionStorage(world: class_3218) = storages.getOrPut(world, ::ClaimStorage)
}

class ClaimStorage {
    val claims = mutableListOf<Claim>()

    fun getForPermissionCheck(pos: class_2338) = claims.firstOrNull { it.contains(pos) } ?: IPermissionContainer { _, _, _ -> true }
}

fun interface IPermissionContainer {
    fun canInteract(player: class_3222?, permission: ClaimPermission, pos: class_2338): Boolean
}

/** A claim between two corners, both inside it. */
class Claim(private val owner: UUID, private val from: class_2338, private val to: class_2338) : IPermissionContainer {
    fun contains(pos: class_2338) = pos.x in from.x..to.x && pos.y in from.y..to.y && pos.z in from.z..to.z

    /**
     * Ignores permission; real Flan also lets non-owners in through claim permissions.
     */
    override fun canInteract(player: class_3222?, permission: ClaimPermission, pos: class_2338) = player?.method_5667() == owner
}
