/*
 * Gson request body for an app-usage event. Lombok's @Data supplies getters, setters, equals,
 * hashCode and toString, and each field is written under its snake_case key, with usage_report
 * holding a list of UsageReport entries.
 */
package gg.ralvolin.billing.service.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class AppUsageRequest {

    @Expose
    @SerializedName("event")
    private String event;

    @Expose
    @SerializedName("nowgg_id")
    private String nowggId;

    @Expose
    @SerializedName("google_aid")
    private String googleAid;

    @Expose
    @SerializedName("android_id")
    private String androidId;

    @Expose
    @SerializedName("android_os")
    private String androidOs;

    @Expose
    @SerializedName("app_pkgs")
    private List<String> appPkgs;

    /**
     * Boxed Integer so an unset version stays null; Gson leaves null fields out of the JSON unless
     * serializeNulls is enabled.
     */
    @Expose
    @SerializedName("app_version_code")
    private Integer appVersionCode;

    @Expose
    @SerializedName("app_version_name")
    private String appVersionName;

    @Expose
    @SerializedName("bs_store_app_version_code")
    private Integer bsStoreAppVersionCode;

    @Expose
    @SerializedName("bs_store_app_version_name")
    private String bsStoreAppVersionName;

    @Expose
    @SerializedName("locale")
    private String locale;

    @Expose
    @SerializedName("usage_report")
    private List<UsageReport> usageReport;
}
