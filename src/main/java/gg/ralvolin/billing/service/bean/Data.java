/*
 * Lombok-generated accessors for a login answer; userExist is a string, not a boolean.
 */
package gg.ralvolin.billing.service.bean;

/**
 * The data of /v1/oauthLogin: whether the user exists, and the callback data.
 */
@lombok.Data
public class Data {
    /** "0": not registered yet; "1": registered. */
    private String userExist;
    private CallbackData callbackData;
}
