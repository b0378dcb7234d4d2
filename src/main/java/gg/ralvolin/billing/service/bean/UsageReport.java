/*
 * Gson-mapped usage record giving an app package, its cumulative duration in seconds and a record
 * type, with Lombok-generated accessors.
 */
package gg.ralvolin.billing.service.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class UsageReport {
    @Expose
    @SerializedName("app_pkg")
    private String appPackage;
    @Expose
    @SerializedName("cumulative_duration_seconds")
    private long cumulativeDurationSeconds;
    @Expose
    @SerializedName("record_type")
    private String recordType;

}
