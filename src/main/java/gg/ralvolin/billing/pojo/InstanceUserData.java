/*
 * Lombok data class holding the user-data fields returned by MetaDataService.
 */
package gg.ralvolin.billing.pojo;

import lombok.Data;

@Data
public class InstanceUserData {
    String token;
    String nowInstanceId;
    String renderer_ip;
    String renderer_port;
    String environment;
    String geo;
    String region;
}
