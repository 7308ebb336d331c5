// Stand-in for the HUAWEI HMS task API (not served): failure callback.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
