package app.consent

/**
 * Model that defines the list of [ConsentCategory] models that the user has consented
 * to.  Additionally a [app.consent.ConsentStatus] is specified for the given
 * categories.
 *
 * @see ConsentCategory
 * @see ConsentStatus
 */
data class UserConsentPreferences(
  val consentStatus: ConsentStatus,
  val consentCategories : Set<ConsentCategory>?
)
