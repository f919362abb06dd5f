/*
 * Accumulates the documents recognized during one scan and publishes the derived progress as a
 * state flow. Each result passed to pushNewDocumentRecognitionResult locks the session to the pack
 * that contains its type and stores the document by type. The session then recomputes a state made
 * of the weighted average confidence, the scanning step and a snapshot of the documents. clear
 * resets the recognizer, the stored documents and the pack, then publishes the reset state. The
 * scan-ready and paused flags are separate flows that only hold what their push methods set.
 */
package io.gallero.sdk.ui.view.genericdocument

import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.genericdocument.entity.GenericDocumentLibrary

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharedFlow

import recognizer.GenericDocumentRecognitionResult
import recognizer.GenericDocumentRecognizer

class GenericDocumentScanningSession(
    private val genericDocumentRecognizer: GenericDocumentRecognizer
) {

    /**
     * Null until a document's pack is first locked; afterwards, results from any other pack are
     * dropped until clear.
     */
    private var currentPack: DocumentRecognitionPack? = null
    private val documentsState: MutableMap<GenericDocument.Type, GenericDocument> = mutableMapOf()

    /**
     * Starts at zero confidence with NOT_READY; calculateStep never returns NOT_READY, so
     * observers see it only before the first update.
     */
    private val stateSubject = kotlinx.coroutines.flow.MutableStateFlow(
        DocumentRecognitionState(
            ZERO_CONFIDENCE_VALUE,
            DocumentRecognitionStep.NOT_READY,
            kotlin.collections.emptyMap()
        )
    )
    private val scanReady: MutableStateFlow<Boolean> = MutableStateFlow(false)

    private val scanPaused: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private fun allSidesScanned(pack: DocumentRecognitionPack): Boolean {
        // True once every type from getAllTypes has a stored document.
        return documentsState.keys.containsAll(pack.getAllTypes().map { it.type })
    }

    private fun averageConfidence(): Double {
        return when {
            documentsState.isEmpty() -> ZERO_CONFIDENCE_VALUE
            else -> {
                // Weighted mean of confidence by confidenceWeight. For example, a front at 0.95
                // and a back at 0.8, both with weight 1, give 1.75 / 2 = 0.875.
                val averageNumerator = documentsState.values.map { it.confidence * it.confidenceWeight }.sum()
                val averageDenominator = documentsState.values.map { it.confidenceWeight }.sum().toDouble()
                // A zero total weight reports 1.0 instead of dividing by zero.
                if (averageDenominator == 0.0) 1.0 else averageNumerator / averageDenominator
            }
        }
    }

    /**
     * With no pack the step is INITIAL. When all sides are stored, the step is ALL_DONE only for
     * an average above 0.9 and SCANNING_FRONT otherwise, whichever kind of pack it is. So with the
     * 0.875 example, both sides present still give SCANNING_FRONT.
     */
    private fun calculateStep(): DocumentRecognitionStep {
        return currentPack?.let { recognitionPack ->
            when {
                allSidesScanned(recognitionPack) -> when {
                    isHighAverageConfidence() -> DocumentRecognitionStep.ALL_DONE
                    else -> DocumentRecognitionStep.SCANNING_FRONT
                }
                else -> when (recognitionPack) {
                    is DocumentRecognitionPack.OneSidedPack -> DocumentRecognitionStep.SCANNING_FRONT
                    is DocumentRecognitionPack.TwoSidedPack -> processTwoSided(recognitionPack)
                }
            }
        } ?: DocumentRecognitionStep.INITIAL
    }

    private fun isHighAverageConfidence(): Boolean {
        // The comparison is strictly greater, so an average of exactly 0.9 does not count as high.
        return averageConfidence() > HIGH_CONFIDENCE_VALUE
    }

    private fun processTwoSided(pack: DocumentRecognitionPack.TwoSidedPack): DocumentRecognitionStep {
        return when {
            // The front is checked first; this branch is reached only when some side is still
            // missing, so at most one side is stored here.
            documentsState.containsKey(pack.frontType.type) -> when {
                isHighAverageConfidence() -> DocumentRecognitionStep.FRONT_DONE
                else -> DocumentRecognitionStep.SCANNING_FRONT
            }
            documentsState.containsKey(pack.backType.type) -> when {
                isHighAverageConfidence() -> DocumentRecognitionStep.BACK_DONE
                else -> DocumentRecognitionStep.SCANNING_BACK
            }
            else -> DocumentRecognitionStep.INITIAL
        }
    }

    private fun updateState() {
        val state = DocumentRecognitionState(
            averageConfidence(),
            calculateStep(),
            documentsState.toMap()
        )
        stateSubject.value = state
    }

    fun clear() {
        // The recognizer is cleared first and state is published last, so observers receive zero
        // confidence, INITIAL and an empty map.
        genericDocumentRecognizer.clear()
        documentsState.clear()
        currentPack = null
        updateState()
    }

    fun getAllDocuments(): Set<GenericDocument> = documentsState.values.toSet()

    /**
     * Backed by a StateFlow, so new collectors get the latest state at once and a state equal to
     * the current one is not re-emitted.
     */
    fun observeDocumentRecognitionResults(): SharedFlow<DocumentRecognitionState> {
        return stateSubject
    }

    fun observeScanReadyState(): StateFlow<Boolean> {
        return scanReady
    }

    fun observeScanningPausedState(): StateFlow<Boolean> {
        return scanPaused
    }

    fun pushNewDocumentRecognitionResult(recognitionResult: GenericDocumentRecognitionResult) {
        val recognizedDocument = recognitionResult.document
        // A result without a document still republishes state, recomputed from unchanged data.
        if (recognizedDocument == null) {
            updateState()
            return
        }
        val recognizedType = recognizedDocument.type

        // Types that no pack contains are ignored without a state update.
        val newRecognitionPack =
            DocumentRecognitionPacks.recognitionPacks.find { it.contains(recognizedType) }
                ?: return
        // A document from a different pack is dropped silently; for example, a passport after an
        // ID card front is ignored until clear.
        currentPack?.let { if (newRecognitionPack != it) return }
        currentPack = newRecognitionPack

        // Only documents for which the library returns a wrapper are stored, although the pack is
        // already locked by this point.
        GenericDocumentLibrary.wrapperFromGenericDocument(recognizedDocument) ?: return

        // A document of the same type replaces the earlier one, so rescanning a side replaces its
        // confidence.
        documentsState[recognizedType] = recognizedDocument
        updateState()

    }

    fun pushScanReadyState(isReady: Boolean) {
        scanReady.value = isReady
    }

    fun pushScanningPausedState(isPaused: Boolean) {
        scanPaused.value = isPaused
    }

    companion object {
        const val ZERO_CONFIDENCE_VALUE = 0.0
        const val HIGH_CONFIDENCE_VALUE = 0.9
        const val MODERATE_CONFIDENCE_VALUE = 0.5
    }
}
