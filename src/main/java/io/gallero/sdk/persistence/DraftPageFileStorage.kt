package io.gallero.sdk.persistence

import io.gallero.sdk.persistence.fileio.FileIOProcessor

/**
 * All page files are being stored inside [DraftPageFileStorage] in order to store
 * the page before finalizing them
 */
class DraftPageFileStorage(
    draftPageStorageProcessor: DraftPageStorageProcessor,
    draftPageStorage: DraftPageStorage,
    fileIOProcessor: FileIOProcessor
) :
    PageFileStorage(
        draftPageStorageProcessor,
        draftPageStorage,
        fileIOProcessor
    )
