/*
 * Builds the SDK component from its application and file modules, then builds the UI component on
 * top of it. assertSame checks that the UI component returns the very objects the SDK component
 * holds, not new ones. The test also checks that DispatchersModule gives Dispatchers.IO as its io
 * dispatcher.
 */
package io.gallero.sdk.ui.di.components

import android.app.Application
import di.ApplicationModule
import di.FileModule
import di.SdkComponentFactory
import io.gallero.sdk.ui.di.modules.DispatchersModule
import io.gallero.sdk.ui.di.modules.DispatchersModule_ProvideDispatchersProviderFactory
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SDKUIComponentTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun uiComponentHandsOnTheSdkComponentsObjects() {
        val sdk = SdkComponentFactory.builder().applicationModule(ApplicationModule(app)).fileModule(FileModule(app)).build()
        val ui = DaggerSDKUIComponent.builder().sdkComponent(sdk).build()

        assertSame(app, ui.provideContext())
        assertSame(sdk.pageFileStorage(), ui.pageFileStorage())
        assertSame(sdk.draftPageFileStorage(), ui.draftPageFileStorage())
        assertSame(sdk.draftPageStorageProcessor(), ui.draftPageStorageProcessor())
        // The UI component calls it imageFileIOProcessor, but it must be the SDK's
        // fileIOProcessor.
        assertSame(sdk.fileIOProcessor(), ui.imageFileIOProcessor())
        assertSame(sdk.pageStorageSettings(), ui.pageStorageSettings())
        assertSame(sdk.blobManager(), ui.blobManager())
        // The factory is created straight from the module, outside the component.
        assertEquals(Dispatchers.IO, DispatchersModule_ProvideDispatchersProviderFactory.create(DispatchersModule()).get().io)
    }
}
