package gg.ralvolin.billing.service.store;

final class StoreEvent {

  enum Type {
    NAVIGATE_TO_PATH,
    START_INSTALL_AFTER_REDIRECTION,
    SHOW_CUSTOM_TAB,
    REQUEST_USAGE_STATS
  }

  private final Type type;
  private final String payload;

  private StoreEvent(Type type, String payload) {
    this.type = type;
    this.payload = payload;
  }

  static StoreEvent navigateToPath(String normalizedPath) {
    return new StoreEvent(Type.NAVIGATE_TO_PATH, normalizedPath);
  }

  static StoreEvent startInstallAfterRedirection(String characteristics) {
    return new StoreEvent(Type.START_INSTALL_AFTER_REDIRECTION, characteristics);
  }

  static StoreEvent showCustomTab() {
    return new StoreEvent(Type.SHOW_CUSTOM_TAB, null);
  }

  static StoreEvent requestUsageStats() {
    return new StoreEvent(Type.REQUEST_USAGE_STATS, null);
  }

  Type getType() {
    return type;
  }

  String getPayload() {
    return payload;
  }
}
