// Stand-in for Fabric Loader's ModInitializer, which the stand-in server calls for each main entrypoint.
package net.fabricmc.api

interface ModInitializer {
    fun onInitialize()
}
