package io.gallero.sdk.ui.di.components

import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.view.camera.DocumentScannerActivity

/**
 * The document scanner screen's graph, over [SDKUIComponent] (see DaggerDocumentScannerComponent).
 */
@PerActivity
interface DocumentScannerComponent {
    fun inject(activity: DocumentScannerActivity)
}
