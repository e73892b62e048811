/*
 * Holds the app's single Retrofit service. getInstance creates the helper once, and getServer
 * gives every caller the same ApiService. Gson parses that service's replies, and its calls come
 * back as RxJava 2 types that callers pass through RxSchedulers and bindToLife.
 */
package cn.bralavia.usercarnations.api;

import cn.bralavia.usercarnations.common.Contacts;

import com.blankj.utilcode.util.SPUtils;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one ApiService, built on first use against Contacts.DEV_BASE_URL. Every request carries the
 * stored login token in the "token" header.
 */
public class RetrofitHelper {
    private static RetrofitHelper instance;
    private final ApiService server;

    private RetrofitHelper() {
        // The interceptor reads the header on each request, not once when the client is built, so
        // a token saved after login reaches later calls without rebuilding anything.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("token", SPUtils.getInstance().getString("token"))
                        .build()))
                .build();
        server = new Retrofit.Builder()
                .baseUrl(Contacts.DEV_BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Synchronized so that two threads calling it first at the same moment still build only one
     * client and one service.
     */
    public static synchronized RetrofitHelper getInstance() {
        if (instance == null) {
            instance = new RetrofitHelper();
        }
        return instance;
    }

    public ApiService getServer() {
        return server;
    }
}
