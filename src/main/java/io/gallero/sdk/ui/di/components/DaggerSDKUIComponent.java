/*
 * Exposes dependencies held by an SdkComponent through the SDKUIComponent interface, so that
 * screen-level components such as the scanner and recognizer components can draw on them. The
 * builder requires the SdkComponent and stores nothing else. Nearly every accessor forwards to the
 * matching SdkComponent method and throws NullPointerException if that returns null. Nothing is
 * cached, so each call goes back to the SdkComponent, and whether instances repeat is up to it.
 * The exception is draftPageProcessor(), which constructs its result here from this component's
 * own draftPageFileStorage().
 */
package io.gallero.sdk.ui.di.components;

import android.app.Application;
import android.content.Context;

import blob.BlobManager;

import check.CheckRecognizer;

import dagger.internal.Preconditions;

import recognizer.GenericDocumentRecognizer;

import io.gallero.sap.SapManager;
import io.gallero.sdk.barcode.GalleroBarcodeDetector;
import io.gallero.sdk.mrzscanner.MRZScanner;
import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.docprocessing.DraftPageProcessor;
import io.gallero.sdk.docprocessing.PageProcessor;
import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner;
import io.gallero.sdk.persistence.BarcodeFileStorage;
import io.gallero.sdk.persistence.DraftPageFileStorage;
import io.gallero.sdk.persistence.DraftPageStorageProcessor;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageProcessor;
import io.gallero.sdk.persistence.PageStorageSettings;
import io.gallero.sdk.persistence.cleanup.Cleaner;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor;
import io.gallero.sdk.process.ImageProcessor;
import io.gallero.sdk.ui.camera.CameraUiSettings;
import io.gallero.sdk.ui.result.ResultRepository;

import java.util.Set;

import licenseplate.LicensePlateScanner;
import textrecognition.GenericTextRecognizer;
import vin.scanner.VinScanner;

import di.SdkComponent;

import medicalcertificate.MedicalCertificateScanner;

public final class DaggerSDKUIComponent {
  private DaggerSDKUIComponent() {
  }

  /**
   * Each call starts a new builder with no SdkComponent set.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private SdkComponent sdkComponent;

    private Builder() {
    }

    /**
     * A null argument throws NullPointerException here, so the error appears at the call site.
     */
    public Builder sdkComponent(SdkComponent sdkComponent) {
      this.sdkComponent = Preconditions.checkNotNull(sdkComponent);
      return this;
    }

    /**
     * Throws IllegalStateException if sdkComponent(...) was never called. There are no modules to
     * default.
     */
    public SDKUIComponent build() {
      Preconditions.checkBuilderRequirement(sdkComponent, SdkComponent.class);
      return new SDKUIComponentImpl(sdkComponent);
    }
  }

  /**
   * Holds only the SdkComponent. Accessors resolve against it on each call and keep no state of
   * their own.
   */
  private static final class SDKUIComponentImpl implements SDKUIComponent {
    private final SdkComponent sdkComponent;

    private final SDKUIComponentImpl injector = this;

    private SDKUIComponentImpl(SdkComponent sdkComponentParam) {
      this.sdkComponent = sdkComponentParam;
    }

    @Override
    public ContourDetector contourDetector() {
      // Runs the check on every call, so a null coming from the SdkComponent fails at the point of
      // use with NullPointerException.
      return Preconditions.checkNotNullFromComponent(sdkComponent.contourDetector());
    }

    @Override
    public MedicalCertificateScanner mcScanner() {
      // The accessor name differs from the SdkComponent method it calls. Screen components reach
      // the medical certificate scanner through mcScanner().
      return Preconditions.checkNotNullFromComponent(sdkComponent.medicalCertificateScanner());
    }

    @Override
    public GalleroBarcodeDetector barcodeDetector() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.barcodeDetector());
    }

    @Override
    public MRZScanner mrzScanner() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.mrzScanner());
    }

    @Override
    public GenericTextRecognizer genericTextRecognizer() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.genericTextRecognizer());
    }

    @Override
    public VinScanner vinScanner() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.vinScanner());
    }

    @Override
    public GenericDocumentRecognizer genericDocumentRecognizer() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.genericDocumentRecognizer());
    }

    @Override
    public ImageProcessor imageProcessor() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.imageProcessor());
    }

    @Override
    public PageProcessor pageProcessor() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.pageProcessor());
    }

    @Override
    public Context provideContext() {
      // Screen components use this Context to build their camera permission use case, so a null
      // here fails the first permission check.
      return Preconditions.checkNotNullFromComponent(sdkComponent.provideContext());
    }

    @Override
    public Application provideApplication() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.provideApplication());
    }

    @Override
    public LicensePlateScanner licensePlateScanner() {
      // Read by the license plate screen's scanner provider when its camera view model is first
      // built.
      return Preconditions.checkNotNullFromComponent(sdkComponent.licensePlateScanner());
    }

    @Override
    public CameraUiSettings cameraUiSettings() {
      // Read on every activity injection by the screen components, so it is resolved and
      // null-checked on each injection.
      return Preconditions.checkNotNullFromComponent(sdkComponent.cameraUiSettings());
    }

    @Override
    public HealthInsuranceCardScanner ehicScanner() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.ehicScanner());
    }

    @Override
    public Set<ResultRepository<Object>> resultRepositories() {
      // Returns the SdkComponent's whole set. The medical certificate screen narrows it to one
      // repository through its camera module.
      return Preconditions.checkNotNullFromComponent(sdkComponent.resultRepositories());
    }

    @Override
    public CheckRecognizer checkRecognizer() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.checkRecognizer());
    }

    @Override
    public PageStorage pageStorage() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.pageStorage());
    }

    @Override
    public PageFileStorage pageFileStorage() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.pageFileStorage());
    }

    @Override
    public PageStorageProcessor pageStorageProcessor() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.pageStorageProcessor());
    }

    @Override
    public DraftPageFileStorage draftPageFileStorage() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.draftPageFileStorage());
    }

    @Override
    public PageStorageSettings pageStorageSettings() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.pageStorageSettings());
    }

    /**
     * Goes through this component's own draftPageFileStorage(), so a null storage fails its check
     * before the constructor runs.
     */
    @Override
    public DraftPageProcessor draftPageProcessor() {
      // DraftPageProcessor has an injectable constructor and no scope: a new one per request.
      return new DraftPageProcessor(draftPageFileStorage());
    }

    @Override
    public DraftPageStorageProcessor draftPageStorageProcessor() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.draftPageStorageProcessor());
    }

    @Override
    public BlobManager blobManager() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.blobManager());
    }

    @Override
    public SapManager sapManager() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.sapManager());
    }

    @Override
    public ImageFileIOProcessor imageFileIOProcessor() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.imageFileIOProcessor());
    }

    @Override
    public FileIOProcessor fileIOProcessor() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.fileIOProcessor());
    }

    @Override
    public Cleaner provideCleaner() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.provideCleaner());
    }

    @Override
    public BarcodeFileStorage barcodeFileStorage() {
      // Like the others, this does a plain null-checked pass-through with no caching.
      return Preconditions.checkNotNullFromComponent(sdkComponent.barcodeFileStorage());
    }
  }
}
