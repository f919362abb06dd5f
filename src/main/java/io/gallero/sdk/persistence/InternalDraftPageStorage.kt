package io.gallero.sdk.persistence

import android.app.Application
import utils.StorageUtils
import java.io.File

class InternalDraftPageStorage(
    application: Application,
    pageStorageSettings: PageStorageSettings
) : DraftPageStorage(application, pageStorageSettings) {

    /**
     * Always uses the app's gallero-sdk directory and ignores any custom files path.
     */
    override val pagesDirectory: File
        get() = StorageUtils.directory(
            StorageUtils.appDirectory(application, "gallero-sdk").path,
            draftSdkPagesFolderName
        )
}
