package gsdk.optional.voice;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.MainInternalService;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;
import com.bytedance.ttgame.main.internal.sdkmonitor.SdkMonitorLogService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The host's part for the tests: the stand-in services registered as the game SDK would. */
final class TestHost {
    /** One for the whole run: VoiceLog and AsrLog take their logger once. */
    static final SdkMonitorLogService MONITOR = new SdkMonitorLogService();

    private TestHost() {
    }

    static MainInternalService register() {
        MainInternalService main = new MainInternalService("device-1", "en");
        ModuleManager.INSTANCE.registerService(IMainInternalService.class, main);
        ModuleManager.INSTANCE.registerService(ISdkMonitorLogService.class, MONITOR);
        MONITOR.lines.clear();
        return main;
    }

    /** The parameters of each telemetry event of that name, in the order sent. */
    static List<JSONObject> events(MainInternalService main, String name) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (String line : new ArrayList<>(main.events)) {
            if (line.startsWith(name + " ")) {
                found.add(new JSONObject(line.substring(name.length() + 1)));
            }
        }
        return found;
    }
}
