/*
 * Lists the recognition packs that the scanning session matches documents against. There is a
 * one-sided passport pack, plus two-sided ID card and driver license packs that each pair a front
 * type with a back type.
 */
package io.gallero.sdk.ui.view.genericdocument

import io.gallero.genericdocument.entity.RootDocumentType

internal object DocumentRecognitionPacks {
    val recognitionPacks: Set<DocumentRecognitionPack> =
        setOf(
            DocumentRecognitionPack.OneSidedPack(
                RootDocumentType.DePassport,
            ),
            DocumentRecognitionPack.TwoSidedPack(
                RootDocumentType.DeIdCardFront,
                RootDocumentType.DeIdCardBack
            ),
            DocumentRecognitionPack.TwoSidedPack(
                RootDocumentType.DeDriverLicenseFront,
                RootDocumentType.DeDriverLicenseBack
            ),
        )
}
