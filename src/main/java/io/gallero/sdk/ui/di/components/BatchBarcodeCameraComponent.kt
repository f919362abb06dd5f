package io.gallero.sdk.ui.di.components

import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.view.barcode.batch.BatchBarcodeScannerActivity

/**
 * The batch barcode scanner screen's graph, over [SDKUIComponent] (see DaggerBatchBarcodeCameraComponent).
 */
@PerActivity
interface BatchBarcodeCameraComponent {
    fun inject(activity: BatchBarcodeScannerActivity)
}
