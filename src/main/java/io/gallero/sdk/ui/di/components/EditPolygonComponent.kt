package io.gallero.sdk.ui.di.components

import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.view.edit.CroppingActivity

/**
 * The cropping screen's graph, over [SDKUIComponent] and the page of its EditPolygonModule (see
 * DaggerEditPolygonComponent).
 */
@PerActivity
interface EditPolygonComponent {
    fun inject(activity: CroppingActivity)
}
