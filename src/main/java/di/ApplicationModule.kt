package di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import io.gallero.sap.SapManager
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui.result.MemoryResultRepository

import check.CheckResult

import model.MedicalCertificateResult

import manager.SapManagers

import recognizer.GenericDocumentRecognizer

import result.storage.LruResultStorage
import result.storage.StorageResultRepository

/**
 * Provisions of the application itself: its context, its default preferences, the licence manager
 * that `GalleroSDKInitializer.initialize` made, and the result repositories.
 */
class ApplicationModule(private val application: Application) {

    fun provideApplication(): Application = application

    /**
     * This hands out the Application itself, so the context lives as long as the process and holds
     * no activity.
     */
    fun provideContext(): Context = application

    /**
     * These are the same default preferences that FileModule reads the custom files path from. The
     * deprecation warning of android.preference is silenced here.
     */
    @Suppress("DEPRECATION")
    fun provideSharedPreferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)

    /**
     * The same object as [SapManagers.get]; throws when the SDK was not initialised.
     */
    fun provideSapManager(): SapManager = SapManagers.get()

    /**
     * The repositories of the result types that screens hand back by id: the generic documents'
     * [resultStore], the checks and the medical certificates.
     */
    @Suppress("UNCHECKED_CAST")
    fun provideResultRepositories(resultStore: StorageResultRepository): Set<ResultRepository<Any>> = setOf(
        resultStore as ResultRepository<Any>,
        MemoryResultRepository(CheckResult::class.java) as ResultRepository<Any>,
        MemoryResultRepository(MedicalCertificateResult::class.java) as ResultRepository<Any>,
    )

    /** The recognized generic documents, kept in memory by id. */
    fun provideResultStore(): StorageResultRepository = StorageResultRepository(LruResultStorage())

    /**
     * Each call makes a new recognizer. The component calls this at most once, so it becomes the
     * shared instance.
     */
    fun provideGenericDocumentRecognizer(): GenericDocumentRecognizer = GenericDocumentRecognizer()
}
