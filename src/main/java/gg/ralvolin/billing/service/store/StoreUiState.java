package gg.ralvolin.billing.service.store;

final class StoreUiState {

  private final String storeUrl;
  private final String uuid;
  private final String advertisingId;
  private final boolean webViewLoaded;
  private final boolean loadingError;

  private StoreUiState(
      String storeUrl,
      String uuid,
      String advertisingId,
      boolean webViewLoaded,
      boolean loadingError) {
    this.storeUrl = storeUrl;
    this.uuid = uuid;
    this.advertisingId = advertisingId;
    this.webViewLoaded = webViewLoaded;
    this.loadingError = loadingError;
  }

  static StoreUiState initial(String storeUrl, String uuid) {
    return new StoreUiState(storeUrl, uuid, "", false, false);
  }

  StoreUiState withAdvertisingId(String advertisingId) {
    return new StoreUiState(
        storeUrl, uuid, advertisingId == null ? "" : advertisingId, webViewLoaded, loadingError);
  }

  StoreUiState withWebViewLoaded(boolean loaded) {
    return new StoreUiState(storeUrl, uuid, advertisingId, loaded, loadingError);
  }

  StoreUiState withLoadingError(boolean error) {
    return new StoreUiState(storeUrl, uuid, advertisingId, webViewLoaded, error);
  }

  String getStoreUrl() {
    return storeUrl;
  }

  String getUuid() {
    return uuid;
  }

  String getAdvertisingId() {
    return advertisingId;
  }

  boolean isWebViewLoaded() {
    return webViewLoaded;
  }

  boolean hasLoadingError() {
    return loadingError;
  }
}
