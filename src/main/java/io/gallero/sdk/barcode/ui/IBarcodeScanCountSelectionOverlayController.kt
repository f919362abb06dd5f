package io.gallero.sdk.barcode.ui

/**
 * Styles the polygons and item views that a scan-and-count view lays over the counted codes.
 */
interface IBarcodeScanCountSelectionOverlayController {
    /**
     * All delegates are BarcodePolygonsStaticView's own types, so an implementation can pass each
     * one straight to that view.
     */
    fun setBarcodeAcceptedDelegate(delegate: BarcodePolygonsStaticView.BarcodeAcceptanceDelegate)

    fun setBarcodeAppearanceDelegate(delegate: BarcodePolygonsStaticView.BarcodeAppearanceDelegate)

    fun setBarcodeItemViewBinder(binder: BarcodePolygonsStaticView.BarcodeItemViewBinder)

    fun setBarcodeItemViewFactory(factory: BarcodePolygonsStaticView.BarcodeItemViewFactory)

    fun setBarcodeItemViewPositionHandler(handler: BarcodePolygonsStaticView.BarcodeItemViewPositionHandler)
}
