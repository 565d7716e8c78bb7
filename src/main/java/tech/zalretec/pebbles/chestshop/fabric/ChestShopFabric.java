/*
 * Fabric mod entry point; when Fabric runs onInitialize, it hands all setup to ChestShop.init and
 * does nothing else.
 */
package tech.zalretec.pebbles.chestshop.fabric;

import net.fabricmc.api.ModInitializer;

import tech.zalretec.pebbles.chestshop.ChestShop;

public class ChestShopFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        ChestShop.init();
    }
}
