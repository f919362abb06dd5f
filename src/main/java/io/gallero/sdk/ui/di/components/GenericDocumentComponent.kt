package io.gallero.sdk.ui.di.components

import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentRecognizerActivity

/**
 * The generic document screen's graph, over [SDKUIComponent] (see DaggerGenericDocumentComponent).
 */
@PerActivity
interface GenericDocumentComponent {
    fun inject(activity: GenericDocumentRecognizerActivity)
}
