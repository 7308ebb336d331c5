// Stand-in for the HUAWEI HMS JOS SDK (not served): app service init, which has nothing to set up here.
package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;

public class JosAppsClient {

    JosAppsClient() {
    }

    public Task<Void> init(AppParams params) {
        return Task.success(null);
    }
}
