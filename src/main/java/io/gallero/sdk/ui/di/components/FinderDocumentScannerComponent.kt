package io.gallero.sdk.ui.di.components

import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.view.camera.FinderDocumentScannerActivity

/**
 * The finder document scanner screen's graph, over [SDKUIComponent] (see DaggerFinderDocumentScannerComponent).
 */
@PerActivity
interface FinderDocumentScannerComponent {
    fun inject(activity: FinderDocumentScannerActivity)
}
