package gg.ralvolin.billing.service.bean;

/**
 * The access token part of CallbackData; nothing reads its fields.
 */
public class AccessTokenResult {
}
