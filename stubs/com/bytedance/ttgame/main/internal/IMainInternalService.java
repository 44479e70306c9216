// Stand-in for the host SDK's main internal service interface: only the members the voice module calls.
package com.bytedance.ttgame.main.internal;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;

public interface IMainInternalService {
    void sendLog(String event, JSONObject params);

    String getDeviceId();

    /** Type 3 is the main thread. */
    ExecutorService getExecutor(int type);

    String getCurrentLanguage();
}
