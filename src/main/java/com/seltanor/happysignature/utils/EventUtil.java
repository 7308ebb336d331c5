/*
 * Holds one callback slot per app-wide event in a lazily created singleton, so one screen can
 * register a listener and another component can invoke it later through getInstance(). Each set
 * method overwrites its slot, so only the most recently registered listener is kept, and passing
 * null clears it. Whoever fires an event reads the public field directly and has to check it for
 * null.
 */
package com.seltanor.happysignature.utils;

import com.seltanor.happysignature.bean.OrdersVo;

public class EventUtil {
    private static EventUtil eventUtil;

    private EventUtil() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static EventUtil getInstance() {
        if (eventUtil == null) {
            eventUtil = new EventUtil();
        }
        return eventUtil;
    }

    public ClosePayActivityEvent closePayActivityEvent;
    public void setClosePayActivityEvent(ClosePayActivityEvent closePayActivityEvent) {
        this.closePayActivityEvent = closePayActivityEvent;
    }

    public interface ClosePayActivityEvent{
        void result(boolean isSuccess);
    }

    public SignPayResultEvent signPayResultEvent;
    public void setSignPayResultEvent(SignPayResultEvent signPayResultEvent) {
        this.signPayResultEvent = signPayResultEvent;
    }

    /**
     * SignPayResultEvent, SignDesignPayResultEvent and PayResultEvent share one signature but are
     * separate types in separate slots. A listener registered in one slot is never reached through
     * another.
     */
    public interface SignPayResultEvent {
        void result(boolean isSuccess, OrdersVo ordersVo);
    }

    public SignDesignPayResultEvent signDesignPayResultEvent;
    public void setSignDesignPayResultEvent(SignDesignPayResultEvent signDesignPayResultEvent) {
        this.signDesignPayResultEvent = signDesignPayResultEvent;
    }

    public interface SignDesignPayResultEvent {
        void result(boolean isSuccess, OrdersVo ordersVo);
    }

    public PayResultEvent payResultEvent;
    public void setPayResultEvent(PayResultEvent payResultEvent) {
        this.payResultEvent = payResultEvent;
    }

    public interface PayResultEvent {
        void result(boolean isSuccess, OrdersVo ordersVo);
    }

    public LogoutEvent logoutEvent;
    public void setLogoutEvent(LogoutEvent logoutEvent) {
        this.logoutEvent = logoutEvent;
    }

    public interface LogoutEvent {
        void logout();
    }

    public InstallApkEvent installApkEvent;
    public void setInstallApkEvent(InstallApkEvent installApkEvent) {
        this.installApkEvent = installApkEvent;
    }

    public interface InstallApkEvent {
        void install();
    }

    public SecretListener secretListener;
    public void setSecretListener(SecretListener secretListener) {
        this.secretListener = secretListener;
    }

    /**
     * Both outcomes, ok and no, go to the same registered listener.
     */
    public interface SecretListener {
        void ok();

        void no();
    }

    public SecretInitSDKListener secretInitSDKListener;
    public void setSecretInitSDKListener(SecretInitSDKListener secretInitSDKListener) {
        this.secretInitSDKListener = secretInitSDKListener;
    }

    public interface SecretInitSDKListener {
        void success();
    }
}
