// Stand-in for the HUAWEI HMS task API (not served): success callback.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
