/*
 * Builds a BarcodeScannerConfig through chained setters, each replacing the held config with a
 * copy that changes one field, so the starting instance is left unchanged; build, visible only
 * inside the module, returns the current copy.
 */
package io.gallero.sdk.barcode.entity

class BarcodeScannerConfigBuilder(
    private var config: BarcodeScannerConfig,
) {
    fun setAdditionalConfig(additionalConfig: BarcodeScannerAdditionalConfig): BarcodeScannerConfigBuilder {
        config = config.copy(additionalConfig = additionalConfig)
        return this
    }

    fun modifyAdditionalConfig(
        builderFunc: BarcodeScannerAdditionalConfigBuilder.() -> Unit,
    ): BarcodeScannerConfigBuilder {
        // The nested builder starts from the current additional config, so any fields the lambda
        // does not touch keep their values.
        val builder = BarcodeScannerAdditionalConfigBuilder(config.additionalConfig)
        builderFunc(builder)
        return setAdditionalConfig(builder.build())
    }

    fun setAcceptedDocumentFormats(acceptedDocumentFormats: List<BarcodeDocumentFormat>): BarcodeScannerConfigBuilder {
        config = config.copy(acceptedDocumentFormats = acceptedDocumentFormats)
        return this
    }

    fun setBarcodeFormats(barcodeFormats: List<BarcodeFormat>): BarcodeScannerConfigBuilder {
        config = config.copy(barcodeFormats = barcodeFormats)
        return this
    }

    fun setEngineMode(engineMode: EngineMode): BarcodeScannerConfigBuilder {
        config = config.copy(engineMode = engineMode)
        return this
    }

    fun setSaveCameraPreviewFrame(saveCameraPreviewFrame: Boolean): BarcodeScannerConfigBuilder {
        config = config.copy(saveCameraPreviewFrame = saveCameraPreviewFrame)
        return this
    }

    /**
     * Later setter calls do not alter a config that was already returned, because each setter
     * makes a new copy.
     */
    internal fun build() = config
}
