/*
 * One shared instance whose getters each build a new Retrofit from the base URL current at the
 * time of the call, so a changed host or property takes effect on the next call. All three clients
 * share ApplicationSDK's HTTP client, the same main-thread callback executor and the same
 * converters.
 */
package gg.ralvolin.billing.service.Network;

import android.os.Handler;
import android.os.Looper;

import gg.ralvolin.billing.service.ApplicationSDK;
import gg.ralvolin.billing.service.Constant;
import gg.ralvolin.billing.service.utils.SystemPropertiesProxy;
import gg.ralvolin.billing.service.utils.Utils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The Retrofit clients of the accounts backend, the orchestrator's account-status service and
 * the instance metadata service. Each is built on request, from the host that applies then.
 */
public class APIClient {
    /**
     * Created eagerly when the class loads.
     */
    private static final APIClient INSTANCE = new APIClient();

    public static APIClient getInstance() {
        return INSTANCE;
    }

    /**
     * The backend host is read anew on every call.
     */
    public Retrofit getBackendRetrofit() {
        return build(Utils.getHostUrl(ApplicationSDK.getInstance()));
    }

    public Retrofit getAccountStatusRetrofit() {
        return build(Utils.getOrchUrl());
    }

    /** The metadata address, unless the debug property points it elsewhere. */
    public Retrofit getMetaDataRetrofit() {
        return build(SystemPropertiesProxy.get(ApplicationSDK.getInstance(), "nowgg.debug.metadata.url",
                Constant.META_DATA_URL_AWS));
    }

    private Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(ApplicationSDK.client)
                // answers come on the main thread, whose Looper the retries' Handlers need
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
