/*
 * Builds the batched-barcode list ViewModel together with an optional mapper for formatted barcode
 * data, which is created by reflection from a class given at construction. Both the class and the
 * resulting mapper may be null, and the ViewModel accepts a null mapper.
 */
package io.gallero.sdk.ui.di.modules

import androidx.lifecycle.ViewModel
import io.gallero.sdk.barcode.entity.FormattedBarcodeDataMapper
import io.gallero.sdk.exceptions.barcode.BatchBarcodesConfigurationException
import io.gallero.sdk.ui.coroutines.IDispatchersProvider
import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.di.ViewModelKey
import io.gallero.sdk.ui.view.barcode.BarcodeScanningSession
import io.gallero.sdk.ui.view.barcode.batch.BatchBarcodeListViewModel

/**
 * Dependency Injection module that adds provisions for
 * the batched barcode scanning list screen.
 */
class BatchBarcodeModule(
    private val formattedBarcodeDataMapperClass: Class<out FormattedBarcodeDataMapper>?
) {

    @PerActivity
    @ViewModelKey(BatchBarcodeListViewModel::class)
    fun provideBatchBarcodeListViewModel(
        dataMapper: FormattedBarcodeDataMapper?,
        barcodeScanningSession: BarcodeScanningSession,
        dispatchersProvider: IDispatchersProvider
    ): ViewModel {
        return BatchBarcodeListViewModel(dataMapper, barcodeScanningSession, dispatchersProvider)
    }

    @PerActivity
    internal fun provideFormattedBarcodeDataMapper(): FormattedBarcodeDataMapper? {
        return try {
            // With no class configured, the safe call yields null; otherwise each call makes a new
            // instance from the zero-argument constructor. A Kotlin inner class has only
            // constructors taking its outer instance, so it lands in the catch below.
            formattedBarcodeDataMapperClass?.getDeclaredConstructor()?.newInstance()
        } catch (error: NoSuchMethodException) {
            // Only NoSuchMethodException is wrapped here; other reflection failures, such as
            // IllegalAccessException or InvocationTargetException, propagate unchanged.
            throw BatchBarcodesConfigurationException("Cannot instantiate callback: " +
                "make sure that class implementing io.gallero.sdk.barcode.entity.FormattedBarcodeDataMapper is static (java) or non-inner (Kotlin), has default (empty) constructor and does not touch members of enclosing method or class. " +
                "See example: https://code.example/sdk-example-android/ready-to-use-ui-demo/rtu_ui_components/src/main/java/com/example/app/MainActivity.kt")
        }
    }
}
