// Stand-in for Flan's claim permissions: only the one the mod asks about.
package io.github.flemmli97.flan.api.permission

class ClaimPermission(val id: String)

object PermissionRegistry {
    val OPENCONTAINER = ClaimPermission("OPENCONTAINER")
}
