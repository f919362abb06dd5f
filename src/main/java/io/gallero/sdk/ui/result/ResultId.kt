/*
 * Gives result identifiers their own type name while leaving them plain strings, so any String
 * fits and nothing checks their form.
 */
package io.gallero.sdk.ui.result

typealias ResultId = String
