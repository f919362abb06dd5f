package app.consent

/**
 * Model that describes all of the properties that make up a Consent Policy.
 *
 * @see GdprPolicy
 * @see CcpaPolicy
 */
interface ConsentManagementPolicy {
  /**
   * Returns a unique identifier for the ConsentPolicy.
   */
  val policyKey : String


  /**
   * Returns if the Policy is required.
   */
  val isRequired : Boolean


  /**
   * Returns the name of the consent policy.
   */
  val name : String


  /**
   * Returns if the preferences selected via the user are enforced upon display of interstitials as well
   */
  val isEnforced : Boolean


  /**
   * Returns any attached parameters to this policy.  This may return null if
   * no parameters were specified.
   */
  val parameters : Map<String, Any>?

  /**
   * Returns if the consent is optional.
   */
  val isOptional : Boolean

  /**
   * Gets if the policy is enabled.
   */
  val isEnabled : Boolean

  /**
   * Returns how long a consent given under this policy stays applicable.
   */
  val expiry : ConsentExpiry

  /**
   * Applies the UserConsentPreferences to the policy and its parameters.
   *
   * @param userConsentPreferences the user's consent preferences
   */
  fun apply(userConsentPreferences: UserConsentPreferences)
}
