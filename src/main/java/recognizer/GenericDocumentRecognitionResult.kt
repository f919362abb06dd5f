package recognizer

import io.gallero.genericdocument.entity.GenericDocument

/**
 * What [GenericDocumentRecognizer] read on one image: [Status.Success] with the [document], or
 * another status without one.
 */
class GenericDocumentRecognitionResult(val status: Status, val document: GenericDocument?) {

    /**
     * [Success]: an accepted document was read; [NoDocument]: none of the accepted types was found;
     * [TooBlurry]: the document's sharpness is under the accepted sharpness score.
     */
    enum class Status { Success, NoDocument, TooBlurry }
}
