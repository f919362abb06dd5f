package app.core

/**
 * A bag of named options, as read by the extensions on it (such as the low battery threshold).
 */
class Config(private val options: Map<String, Any?>) {

    /**
     * Returns the same map the constructor was given, and the extensions read their options from
     * it.
     */
    fun options(): Map<String, Any?> = options
}
