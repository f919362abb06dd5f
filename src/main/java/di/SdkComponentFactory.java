/*
 * Wires the application, file and config modules into one object graph. The builder checks that
 * the two modules needing the Application are present and fills in a config module if none was
 * given. It then hands all three modules to a private implementation. That implementation wraps
 * each provision in a caching provider whose lambda calls the module with the results of other
 * providers, so asking for one object first builds its dependencies, each only once. The getters
 * return the providers' values, except the two context getters, which call the application module
 * directly.
 */
package di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.ocr.PdfOcrProcessor;

import blob.BlobDownloader;
import blob.BlobManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.barcode.GalleroBarcodeDetector;
import io.gallero.sdk.mrzscanner.MRZScanner;
import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner;
import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.docprocessing.PageProcessor;
import io.gallero.sdk.persistence.BarcodeFileStorage;
import io.gallero.sdk.persistence.BlobStoreStrategy;
import io.gallero.sdk.persistence.DraftPageFileStorage;
import io.gallero.sdk.persistence.DraftPageStorage;
import io.gallero.sdk.persistence.DraftPageStorageProcessor;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageProcessor;
import io.gallero.sdk.persistence.PageStorageSettings;
import io.gallero.sdk.persistence.cleanup.Cleaner;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor;
import io.gallero.sdk.process.DocumentQualityAnalyzer;
import io.gallero.sdk.process.ImageProcessor;
import io.gallero.sdk.process.PDFRenderer;
import io.gallero.sdk.ui.camera.CameraUiSettings;
import io.gallero.sdk.ui.result.ResultRepository;

import check.CheckRecognizer;
import medicalcertificate.MedicalCertificateScanner;
import recognizer.GenericDocumentRecognizer;

import result.storage.StorageResultRepository;

import java.util.Set;

import javax.inject.Provider;

import licenseplate.LicensePlateScanner;
import textrecognition.GenericTextRecognizer;
import vin.scanner.VinScanner;

/**
 * Builds the {@link SdkComponent} from its three modules, in the style of the generated Dagger
 * components: every object is made once, when it is first asked for, and then shared.
 */
public final class SdkComponentFactory {
  /**
   * Has no instances; the graph is reached only through the builder.
   */
  private SdkComponentFactory() {
  }

  /**
   * Each call gives a new builder, and each component it builds keeps its own caches, so two
   * builds yield two separate graphs.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the modules; a setter called twice keeps the last module given.
   */
  public static final class Builder {
    private ApplicationModule applicationModule;

    private FileModule fileModule;

    private ConfigModule configModule;

    private Builder() {
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // A null module fails at once with a NullPointerException rather than at build time.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder fileModule(FileModule fileModule) {
      this.fileModule = Preconditions.checkNotNull(fileModule);
      return this;
    }

    public Builder configModule(ConfigModule configModule) {
      this.configModule = Preconditions.checkNotNull(configModule);
      return this;
    }

    /**
     * The application and file modules take the Application, so they have no default; the config
     * module is made here when none was given.
     */
    public SdkComponent build() {
      // Throws an IllegalStateException naming the module class when its setter was never called.
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
      Preconditions.checkBuilderRequirement(fileModule, FileModule.class);
      // A config module passed in is kept; only a missing one is replaced by a fresh instance,
      // which needs no arguments.
      if (configModule == null) {
        this.configModule = new ConfigModule();
      }
      // The builder's fields are passed on as they stand, so building again from the same builder
      // makes a second graph over the same modules.
      return new SdkComponentImpl(applicationModule, fileModule, configModule);
    }
  }

  /**
   * Every provider field is assigned once, during construction, so each cached object lives as
   * long as this component.
   */
  private static final class SdkComponentImpl implements SdkComponent {
    /**
     * Kept for the two context getters, which bypass the providers.
     */
    private final ApplicationModule applicationModule;

    /**
     * Shared by the blob store strategy, both page storages, the PDF renderer and the OCR
     * processor, so all of them get the same preferences instance.
     */
    private Provider<SharedPreferences> sharedPreferencesProvider;

    private Provider<SapManager> sapManagerProvider;

    /**
     * Typed with Object, which matches the Any of the Kotlin interface.
     */
    private Provider<Set<ResultRepository<Object>>> resultRepositoriesProvider;

    private Provider<StorageResultRepository> resultStoreProvider;

    private Provider<GenericDocumentRecognizer> genericDocumentRecognizerProvider;

    private Provider<CameraUiSettings> cameraUiSettingsProvider;

    /**
     * Used by the page and draft processors, the check recognizer and the medical certificate
     * scanner, which therefore all share one detector.
     */
    private Provider<ContourDetector> contourDetectorProvider;

    private Provider<ImageProcessor> imageProcessorProvider;

    private Provider<DocumentQualityAnalyzer> documentQualityAnalyzerProvider;

    private Provider<BlobStoreStrategy> blobStoreStrategyProvider;

    private Provider<BlobManager> blobManagerProvider;

    private Provider<BlobDownloader> blobDownloaderProvider;

    private Provider<PageStorageSettings> pageStorageSettingsProvider;

    /**
     * This one processor reaches the page storage processor, both file storages, the renderer and
     * the OCR processor, and it reaches the draft processor through the image provider.
     */
    private Provider<FileIOProcessor> fileIOProcessorProvider;

    private Provider<ImageFileIOProcessor> imageFileIOProcessorProvider;

    private Provider<PageStorage> pageStorageProvider;

    /**
     * Has no getter; it is built only when a draft processor, a draft file storage or the cleaner
     * is first asked for.
     */
    private Provider<DraftPageStorage> draftPageStorageProvider;

    private Provider<PageStorageProcessor> pageStorageProcessorProvider;

    private Provider<PageFileStorage> pageFileStorageProvider;

    private Provider<DraftPageStorageProcessor> draftPageStorageProcessorProvider;

    private Provider<DraftPageFileStorage> draftPageFileStorageProvider;

    private Provider<PageProcessor> pageProcessorProvider;

    private Provider<Cleaner> cleanerProvider;

    private Provider<PDFRenderer> pdfRendererProvider;

    private Provider<PdfOcrProcessor> pdfOcrProcessorProvider;

    private Provider<BarcodeFileStorage> barcodeFileStorageProvider;

    private Provider<GalleroBarcodeDetector> barcodeDetectorProvider;
    private Provider<MRZScanner> mrzScannerProvider;

    private Provider<LicensePlateScanner> licensePlateScannerProvider;
    private Provider<CheckRecognizer> checkRecognizerProvider;

    private Provider<GenericTextRecognizer> genericTextRecognizerProvider;

    private Provider<VinScanner> vinScannerProvider;

    private Provider<MedicalCertificateScanner> medicalCertificateScannerProvider;

    private Provider<HealthInsuranceCardScanner> ehicScannerProvider;

    private SdkComponentImpl(ApplicationModule applicationModuleParam, FileModule fileModuleParam,
        ConfigModule configModuleParam) {
      // The module is stored for the context getters, while the providers' lambdas capture the
      // module parameters themselves.
      this.applicationModule = applicationModuleParam;
      initialize(applicationModuleParam, fileModuleParam, configModuleParam);
    }

    /**
     * Providers are assigned before the providers that depend on them, as in the generated
     * components.
     */
    private void initialize(final ApplicationModule applicationModuleParam,
        final FileModule fileModuleParam, final ConfigModule configModuleParam) {
      // DoubleCheck runs the lambda on the first get and caches the result, with locking so that
      // concurrent first calls still yield one object. A null from the module throws a
      // NullPointerException and is not cached.
      this.sharedPreferencesProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(applicationModuleParam.provideSharedPreferences()));
      // If the SapManager lookup throws because the SDK was not initialised, nothing is cached,
      // and the next get runs the module call again.
      this.sapManagerProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(applicationModuleParam.provideSapManager()));
      this.resultStoreProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(applicationModuleParam.provideResultStore()));
      // Reads the result store through its provider, so the set's first repository and the result
      // store getter give one object, whichever is asked for first.
      this.resultRepositoriesProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(applicationModuleParam.provideResultRepositories(resultStoreProvider.get())));
      this.genericDocumentRecognizerProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(applicationModuleParam.provideGenericDocumentRecognizer()));
      this.cameraUiSettingsProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(configModuleParam.provideCameraUiSettings()));
      this.contourDetectorProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(configModuleParam.provideContourDetector()));
      this.imageProcessorProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(configModuleParam.provideImageProcessor()));
      this.documentQualityAnalyzerProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(configModuleParam.provideDocumentQualityAnalyzer()));
      // The lambdas read the other provider fields when they first run, not when they are made, so
      // each such field is set by the time any getter can run.
      this.blobStoreStrategyProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(fileModuleParam.provideBlobStoreStrategy(sharedPreferencesProvider.get())));
      this.blobManagerProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(fileModuleParam.provideBlobManager(blobStoreStrategyProvider.get())));
      this.blobDownloaderProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(fileModuleParam.provideBlobDownloader(blobStoreStrategyProvider.get())));
      this.pageStorageSettingsProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(fileModuleParam.providePageStorageSettings()));
      this.fileIOProcessorProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(fileModuleParam.provideFileIOProcessor()));
      // Asking for the image processor first also builds and caches the file IO processor it
      // wraps.
      this.imageFileIOProcessorProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(fileModuleParam.provideImageFileIOProcessor(fileIOProcessorProvider.get())));
      this.pageStorageProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(fileModuleParam.providePageStorage(sharedPreferencesProvider.get(), pageStorageSettingsProvider.get())));
      // The page and draft storages make the custom directory check separately, each on its own
      // first get.
      this.draftPageStorageProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(fileModuleParam.provideDraftPageStorage(sharedPreferencesProvider.get(), pageStorageSettingsProvider.get())));
      // On first get this builds the contour detector, the page storage with its preferences and
      // settings, the image processor and the file processor, evaluating them in argument order.
      this.pageStorageProcessorProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(fileModuleParam.providePageStorageProcessor(contourDetectorProvider.get(), pageStorageProvider.get(), pageStorageSettingsProvider.get(), imageProcessorProvider.get(), fileIOProcessorProvider.get())));
      this.pageFileStorageProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(fileModuleParam.providePageFileStorage(pageStorageProcessorProvider.get(), pageStorageProvider.get(), fileIOProcessorProvider.get())));
      // The draft processor also gets the main page storage, so building it builds and caches the
      // page storage too.
      this.draftPageStorageProcessorProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(fileModuleParam.provideDraftPageStorageProcessor(contourDetectorProvider.get(), draftPageStorageProvider.get(), pageStorageProvider.get(), pageStorageSettingsProvider.get(), imageProcessorProvider.get(), imageFileIOProcessorProvider.get())));
      this.draftPageFileStorageProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(fileModuleParam.provideDraftPageFileStorage(draftPageStorageProcessorProvider.get(), draftPageStorageProvider.get(), fileIOProcessorProvider.get())));
      this.pageProcessorProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(fileModuleParam.providePageProcessor(pageFileStorageProvider.get())));
      this.cleanerProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(fileModuleParam.provideCleaner(pageStorageProvider.get(), draftPageStorageProvider.get())));
      // Example: calling pdfRenderer() first builds the preferences, page storage settings, page
      // storage, contour detector, image processor, file processor, page storage processor and
      // page file storage, then the renderer. A later pdfOcrProcessor() reuses all of these and
      // adds the blob store strategy, the blob manager and the SapManager.
      this.pdfRendererProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(fileModuleParam.providePdfRenderer(pageFileStorageProvider.get(), fileIOProcessorProvider.get(), sharedPreferencesProvider.get())));
      this.pdfOcrProcessorProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(fileModuleParam.providePdfOcrProcessor(blobManagerProvider.get(), blobStoreStrategyProvider.get(), sapManagerProvider.get(), pageFileStorageProvider.get(), fileIOProcessorProvider.get(), sharedPreferencesProvider.get())));
      this.barcodeDetectorProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(configModuleParam.provideBarcodeDetector()));
      // Made with its constructor rather than through a module, and given the graph's contour
      // detector and image processor.
      this.checkRecognizerProvider = DoubleCheck.provider(() -> new CheckRecognizer(contourDetectorProvider.get(), imageProcessorProvider.get()));
      this.mrzScannerProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(configModuleParam.provideMrzScanner()));
      this.genericTextRecognizerProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(configModuleParam.provideGenericTextRecognizer()));
      this.vinScannerProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(configModuleParam.provideVinScanner()));
      // Needs the blob manager, so its first get also builds the blob store strategy and reads the
      // preferences.
      this.ehicScannerProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(fileModuleParam.provideHealthInsuranceCardScanner(blobManagerProvider.get())));
      this.barcodeFileStorageProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(fileModuleParam.provideBarcodeFileStorage()));
      // One scanner (and its Tesseract instance) for the process.
      this.licensePlateScannerProvider = DoubleCheck.provider(LicensePlateScanner::new);
      // Gets the same detector and processor as the page processors and the check recognizer.
      this.medicalCertificateScannerProvider = DoubleCheck.provider(() -> Preconditions.checkNotNullFromProvides(configModuleParam.provideMedicalCertificateScanner(contourDetectorProvider.get(), imageProcessorProvider.get())));
    }

    @Override
    public Context provideContext() {
      // Not cached, because the module returns the same application on every call.
      return Preconditions.checkNotNullFromProvides(applicationModule.provideContext());
    }

    @Override
    public Application provideApplication() {
      return Preconditions.checkNotNullFromProvides(applicationModule.provideApplication());
    }

    @Override
    public SapManager sapManager() {
      // Each getter returns its provider's value and builds it on the first call.
      return sapManagerProvider.get();
    }

    @Override
    public CameraUiSettings cameraUiSettings() {
      return cameraUiSettingsProvider.get();
    }

    @Override
    public ContourDetector contourDetector() {
      return contourDetectorProvider.get();
    }

    @Override
    public ImageProcessor imageProcessor() {
      return imageProcessorProvider.get();
    }

    @Override
    public DocumentQualityAnalyzer documentQualityAnalyzer() {
      return documentQualityAnalyzerProvider.get();
    }

    @Override
    public BlobManager blobManager() {
      return blobManagerProvider.get();
    }

    @Override
    public BlobDownloader blobDownloader() {
      return blobDownloaderProvider.get();
    }

    @Override
    public PageStorageSettings pageStorageSettings() {
      return pageStorageSettingsProvider.get();
    }

    @Override
    public FileIOProcessor fileIOProcessor() {
      return fileIOProcessorProvider.get();
    }

    @Override
    public ImageFileIOProcessor imageFileIOProcessor() {
      // Returns the file IO processor's object under its image type, because the module passes
      // that object through.
      return imageFileIOProcessorProvider.get();
    }

    @Override
    public PageStorage pageStorage() {
      return pageStorageProvider.get();
    }

    @Override
    public PageStorageProcessor pageStorageProcessor() {
      return pageStorageProcessorProvider.get();
    }

    @Override
    public PageFileStorage pageFileStorage() {
      return pageFileStorageProvider.get();
    }

    @Override
    public DraftPageStorageProcessor draftPageStorageProcessor() {
      return draftPageStorageProcessorProvider.get();
    }

    @Override
    public DraftPageFileStorage draftPageFileStorage() {
      return draftPageFileStorageProvider.get();
    }

    @Override
    public PageProcessor pageProcessor() {
      return pageProcessorProvider.get();
    }

    @Override
    public Cleaner provideCleaner() {
      // Building the cleaner builds both page storages, and each one makes its own custom
      // directory check.
      return cleanerProvider.get();
    }

    @Override
    public PDFRenderer pdfRenderer() {
      return pdfRendererProvider.get();
    }

    @Override
    public PdfOcrProcessor pdfOcrProcessor() {
      return pdfOcrProcessorProvider.get();
    }

    @Override
    public BarcodeFileStorage barcodeFileStorage() {
      return barcodeFileStorageProvider.get();
    }

    @Override
    public GalleroBarcodeDetector barcodeDetector() {
      return barcodeDetectorProvider.get();
    }

    @Override
    public LicensePlateScanner licensePlateScanner() {
      return licensePlateScannerProvider.get();
    }

    @Override
    public MRZScanner mrzScanner() {
      return mrzScannerProvider.get();
    }

    @Override
    public GenericTextRecognizer genericTextRecognizer() {
      return genericTextRecognizerProvider.get();
    }

    @Override
    public VinScanner vinScanner() {
      return vinScannerProvider.get();
    }

    @Override
    public MedicalCertificateScanner medicalCertificateScanner() {
      return medicalCertificateScannerProvider.get();
    }

    @Override
    public HealthInsuranceCardScanner ehicScanner() {
      return ehicScannerProvider.get();
    }

    @Override
    public Set<ResultRepository<Object>> resultRepositories() {
      // Asking for this first also builds and caches the result store.
      return resultRepositoriesProvider.get();
    }

    @Override
    public CheckRecognizer checkRecognizer() {
      return checkRecognizerProvider.get();
    }

    @Override
    public StorageResultRepository resultStore() {
      // The same object as the set's first repository.
      return resultStoreProvider.get();
    }

    @Override
    public GenericDocumentRecognizer genericDocumentRecognizer() {
      return genericDocumentRecognizerProvider.get();
    }
  }
}
