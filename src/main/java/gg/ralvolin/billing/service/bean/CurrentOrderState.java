/*
 * Holds the details of one purchase order as a mutable bean. Lombok's @Data supplies getters,
 * setters, equals and hashCode. Explicit methods add two extra Boolean setters and two text forms:
 * toJson gives a JSON object and toString a readable line over the same fields.
 */
package gg.ralvolin.billing.service.bean;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import lombok.Data;

@Data
public class CurrentOrderState {

  private Boolean isSufficientNowbuxBalance;
  private Boolean isTestOrder;
  private String loginReason;
  private String skuId;
  private String itemToPurchase;
  private String uniquePaymentIdentifier;
  private String paymentId;
  private String packageName;
  private String platform;
  private String countryCode;
  private String paymentUserGuid;
  private String nowggUid;
  private String inGameId;
  private String skuType;
  private String orderId;
  private String nowbuxOrderId;
  private String paymentMethod;
  private String developerPayload;
  private String purchaseToken;
  private String billingServiceVersion;
  private String appPlayerOem;
  private String appPlayerVersion;
  private String appPlayerGuid;
  private String appPlayerInstanceId;
  private String androidOs;
  private String bstLauncherGuid;
  private String appPlayerMachineId;
  private String bluestacksAccountId;
  private String launcherVersion;
  private String campaignHash;
  private String sdkType;

  /**
   * Adds a setter name without the "is" prefix alongside Lombok's setIsSufficientNowbuxBalance,
   * and both assign the same field.
   */
  public void setSufficientNowbuxBalance(Boolean sufficientNowbuxBalance) {
    isSufficientNowbuxBalance = sufficientNowbuxBalance;
  }

  /**
   * Same pairing for isTestOrder: both setTestOrder and Lombok's setIsTestOrder assign it.
   */
  public void setTestOrder(Boolean testOrder) {
    isTestOrder = testOrder;
  }

  /**
   * Builds a new Gson on each call. The naming policy turns camelCase field names into snake case,
   * so nowggUid becomes nowgg_uid and isTestOrder becomes is_test_order. Null fields are left out
   * because serializeNulls is not enabled.
   */
  public String toJson() {
    return new GsonBuilder()
      .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
      .create()
      .toJson(this);
  }

  @Override
  public String toString() {
    // Prints the Boolean fields unquoted and the Strings in single quotes; a null field appears as
    // null.
    return "CurrentOrderState{" +
      "is_sufficient_nowbux_balance=" + isSufficientNowbuxBalance +
      ", login_reason='" + loginReason + '\'' +
      ", sku_id='" + skuId + '\'' +
      ", item_to_purchase='" + itemToPurchase + '\'' +
      ", unique_payment_identifier='" + uniquePaymentIdentifier + '\'' +
      ", payment_id='" + paymentId + '\'' +
      ", package_name='" + packageName + '\'' +
      ", platform='" + platform + '\'' +
      ", country_code='" + countryCode + '\'' +
      ", payment_user_guid='" + paymentUserGuid + '\'' +
      ", nowgg_uid='" + nowggUid + '\'' +
      ", in_game_id='" + inGameId + '\'' +
      ", sku_type='" + skuType + '\'' +
      ", order_id='" + orderId + '\'' +
      ", nowbux_order_id='" + nowbuxOrderId + '\'' +
      ", payment_method='" + paymentMethod + '\'' +
      ", is_test_order=" + isTestOrder +
      ", developer_payload='" + developerPayload + '\'' +
      ", purchase_token='" + purchaseToken + '\'' +
      ", billing_service_version='" + billingServiceVersion + '\'' +
      ", app_player_oem='" + appPlayerOem + '\'' +
      ", app_player_version='" + appPlayerVersion + '\'' +
      ", app_player_guid='" + appPlayerGuid + '\'' +
      ", app_player_instance_id='" + appPlayerInstanceId + '\'' +
      ", android_os='" + androidOs + '\'' +
      ", bst_launcher_guid='" + bstLauncherGuid + '\'' +
      ", app_player_machine_id='" + appPlayerMachineId + '\'' +
      ", bluestacks_account_id='" + bluestacksAccountId + '\'' +
      ", launcher_version='" + launcherVersion + '\'' +
      ", campaign_hash='" + campaignHash + '\'' +
      ", sdkType='" + sdkType + '\'' +
      '}';
  }
}
