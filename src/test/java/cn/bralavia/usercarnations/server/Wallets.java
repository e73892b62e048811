package cn.bralavia.usercarnations.server;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.bralavia.usercarnations.AppDriver;

/**
 * Test-only access to the backend replacement as the logged-in member: a request through the
 * server's Java API.
 */
public final class Wallets {
    private Wallets() {
    }

    /** Runs one endpoint as the member the app is logged in as; params are name, value pairs. */
    public static JsonObject call(String path, String... params) throws Exception {
        return JsonParser.parseString(backend().handle(request(path, params))).getAsJsonObject();
    }

    private static Backend.Req request(String path, String... params) throws Exception {
        Backend.Req q = new Backend.Req(path, AppDriver.server().baseUrl());
        q.token = SPUtils.getInstance().getString("token");
        for (int i = 0; i < params.length; i += 2) {
            q.p.put(params[i], params[i + 1]);
        }
        return q;
    }

    private static Backend backend() throws Exception {
        return AppDriver.server().backend;
    }
}
