/*
 * Fixed string constants for the billing service: preference and account keys, client credentials
 * for production and non-production, backend base addresses per environment, an app redirect
 * address, and a few file-system paths.
 */
package gg.ralvolin.billing.service;

public class Constant {
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";

    public static final String CLIENT_ID_PROD = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET_PROD = "YOUR_CLIENT_SECRET";
    public static final String CLIENT_ID_NON_PROD = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET_NON_PROD = "YOUR_CLIENT_SECRET";
    public static final String SHARED_PREF_NAME = "account";
    public static final String ACCOUNT_TYPE = "ralvolin.gg";
    public static final String ACCOUNT_ADD_TIME_KEY = "account_add_time";
    public static final String USER_AGENT = "Chrome";
    // backend api url
    public static final String BACKEND_API_URL_PROD = "https://store.example";
    public static final String BACKEND_API_URL_STAGING = "https://staging-store.example";
    public static final String BACKEND_API_URL_SANDBOX = "https://sandbox-store.example";
    public static final String BACKEND_API_URL_DEV = "https://dev-store.example";

    public static final String NOWGG_APP_REDIRECT_URL = "nowggaccounts://getauthresponse";


    /**
     * Key names: each of these constants holds the key text itself, not a value.
     */
    public static final String HOST_URL = "hostUrl";
    public static final String ID_TOKEN = "id_token";
    public static final String TOKEN = "token";
    public static final String CODE = "code";

    public final static String BST_RELEASE_INFO_FILE = "/system/etc/bst_release";
    public final static String INSTANCE_USERDATA_FILE = "/oem/shared/instance_userdata.json";
    public final static String META_DATA_URL_AWS = "http://169.254.169.254/";
}
