// Stand-in for fabric-permissions-api: no permission provider is installed, so a check answers by the source's op
// level, as the real API does then.
package me.lucko.fabric.api.permissions.v0

import net.minecraft.class_2168

object Permissions {
    fun check(source: class_2168, permission: String, defaultRequiredLevel: Int) = source.method_9259(defaultRequiredLevel)
}
