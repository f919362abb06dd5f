/*
 * Serves as the base for draft page storages and supplies the draft pages folder name that
 * subclasses resolve pagesDirectory against.
 */
package io.gallero.sdk.persistence

import android.app.Application

abstract class DraftPageStorage(
    val application: Application,
    val pageStorageSettings: PageStorageSettings
) : PageStorageBase(pageStorageSettings) {

    public val draftSdkPagesFolderName = "draft_snapping_pages"



}
