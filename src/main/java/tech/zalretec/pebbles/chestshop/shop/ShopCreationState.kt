/*
 * Stages of a shop creation session; the two-minute timeout skips INITIAL.
 */
package tech.zalretec.pebbles.chestshop.shop

enum class ShopCreationState {
    INITIAL,
    SELECT_TYPE,
    SET_PRICE,
    SET_SELL_BUDGET,
    FINALIZE,
}
