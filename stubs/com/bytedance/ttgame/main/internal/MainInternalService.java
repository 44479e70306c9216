// Stand-in for the host SDK's implementation of IMainInternalService, for the example and tests to
// register: it keeps and prints each telemetry event, and its executor runs tasks on the main thread.
package com.bytedance.ttgame.main.internal;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class MainInternalService implements IMainInternalService {
    /** Each event sent, as "name params". */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final String deviceId;
    private final String language;
    private final ExecutorService mainExecutor = new AbstractExecutorService() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }

        @Override
        public void shutdown() {
        }

        @Override
        public List<Runnable> shutdownNow() {
            return Collections.emptyList();
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return false;
        }
    };

    public MainInternalService(String deviceId, String language) {
        this.deviceId = deviceId;
        this.language = language;
    }

    @Override
    public void sendLog(String event, JSONObject params) {
        String line = event + " " + params;
        events.add(line);
        System.out.println("[telemetry] " + line);
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    /** Every type runs on the main thread here; the voice module asks only for type 3. */
    @Override
    public ExecutorService getExecutor(int type) {
        return mainExecutor;
    }

    @Override
    public String getCurrentLanguage() {
        return language;
    }
}
