/*
 * Maps each consent policy kind to a factory that builds a ConsentManagementPolicy from user
 * preferences. CUSTOM returns one stored policy, so setCustomPolicy must run before
 * CUSTOM.createPolicy.
 */
package app.consent

enum class ConsentPolicyType( val value : String) {

    GDPR("gdpr") {
        override fun createPolicy(userConsentPreferences: UserConsentPreferences): ConsentManagementPolicy {
            return GdprPolicy(userConsentPreferences)
        }
    },
    CCPA("ccpa"){
        override fun createPolicy(userConsentPreferences: UserConsentPreferences): ConsentManagementPolicy {
            return CcpaPolicy(userConsentPreferences)
        }
    },
    CUSTOM("custom"){

        // Held by the enum singleton, so every CUSTOM caller shares this one policy, and each
        // createPolicy call re-applies preferences to it.
        private var customPolicy : ConsentManagementPolicy? = null

        override fun setCustomPolicy(policy: ConsentManagementPolicy) {
            customPolicy = policy
        }

        override fun createPolicy(userConsentPreferences: UserConsentPreferences): ConsentManagementPolicy {
            // Throws if no policy has been set.
            return customPolicy?.let { customPolicy ->
                customPolicy.apply(userConsentPreferences)
                customPolicy
            } ?: throw Exception("Custom policy must have a ConsentManagementPolicy assigned. Ensure you have set one using setCustomPolicy(..)")
        }
    };


    abstract fun createPolicy(userConsentPreferences: UserConsentPreferences) : ConsentManagementPolicy

    /**
     * No-op except in CUSTOM, so GDPR and CCPA ignore it.
     */
    open fun setCustomPolicy(policy: ConsentManagementPolicy) {
    }

}
