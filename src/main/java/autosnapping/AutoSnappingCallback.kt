package autosnapping

/**
 * Called when an auto-snapping controller is about to snap: returning true means the callback
 * took the snap over (the controller takes no picture), false lets the controller take it.
 */
fun interface AutoSnappingCallback {
    fun onAutoSnapping(): Boolean
}
