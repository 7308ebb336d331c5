// Stand-in for the HUAWEI ID (HMS account) SDK (not served): silent sign-in always needs the sign-in screen, which StandInSignInActivity plays.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthManager {

    static final String EXTRA_OPEN_ID = "hms.account.openId";
    static final String EXTRA_DISPLAY_NAME = "hms.account.displayName";
    static final String EXTRA_AVATAR = "hms.account.avatar";
    private static final int SIGN_IN_REQUIRED = 1;
    private static final int SIGN_IN_CANCELLED = 2;

    /**
     * The params are ignored here, while the real service uses them to decide which account fields
     * the sign-in asks for.
     */
    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService() {
            @Override
            public Task<AuthAccount> silentSignIn() {
                return Task.failure(new ApiException(new Status(SIGN_IN_REQUIRED, "sign-in required", null)));
            }

            @Override
            public Intent getSignInIntent() {
                return new Intent(activity, StandInSignInActivity.class);
            }

            @Override
            public Task<Void> cancelAuthorization() {
                // Succeeds without revoking anything, unlike the real call, which cancels the
                // app's authorisation for the signed-in account.
                return Task.success(null);
            }
        };
    }

    /** Reads the identity the sign-in screen returned; no data (back pressed) is a cancelled sign-in. */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_OPEN_ID) == null) {
            return Task.failure(new ApiException(new Status(SIGN_IN_CANCELLED, "sign-in cancelled", null)));
        }
        return Task.success(new AuthAccount(data.getStringExtra(EXTRA_OPEN_ID),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_AVATAR)));
    }
}
