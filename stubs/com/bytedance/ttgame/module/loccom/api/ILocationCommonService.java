// Stand-in for the host SDK's location service interface: only the member the voice module calls.
package com.bytedance.ttgame.module.loccom.api;

import android.content.Context;

import com.bytedance.ttgame.sdk.module.location.model.Location;

public interface ILocationCommonService {
    /** The stored location, or null when there is none. */
    Location getLocationInfo(Context context);
}
