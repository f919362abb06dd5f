/*
 * Plain JUnit tests of ViewModelFactory, built from a map of ViewModel classes to providers. They
 * show the rules for resolving a requested class: an exact key match, a key that is a subclass of
 * the requested class, or an exception when nothing matches.
 */
package io.gallero.sdk.ui.di.modules

import androidx.lifecycle.ViewModel
import javax.inject.Provider
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class ViewModelFactoryTest {

    private open class BaseModel : ViewModel()
    private class ScreenModel : BaseModel()
    private class OtherModel : ViewModel()

    private val screenModel = ScreenModel()
    private val otherModel = OtherModel()
    /**
     * Only ScreenModel and OtherModel are keys; BaseModel is not.
     */
    private val factory = ViewModelFactory(
        mapOf(ScreenModel::class.java to Provider<ViewModel> { screenModel }, OtherModel::class.java to Provider<ViewModel> { otherModel })
    )

    @Test
    fun createsTheModelOfTheExactKeyElseOfTheFirstSubclassKey() {
        assertSame(otherModel, factory.create(OtherModel::class.java))
        // BaseModel has no key of its own, so the provider of its subclass ScreenModel is used.
        assertSame(screenModel, factory.create(BaseModel::class.java))
    }

    @Test
    fun refusesAModelClassThatNoKeyMatches() {
        // UnknownModel is neither a key nor a superclass of one, so create throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { factory.create(UnknownModel::class.java) }
    }

    private class UnknownModel : ViewModel()
}
