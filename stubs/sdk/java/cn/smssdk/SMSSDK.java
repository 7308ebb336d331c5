// Stand-in for MobTech SMSSDK (not served): no SMS is sent; each code is logged and kept in ${java.io.tmpdir}/smssdk-codes.properties.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final SecureRandom random = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /** Makes a 6-digit code for the phone; a later code replaces an earlier one. */
    public static void getVerificationCode(String tempCode, String country, String phone) {
        // The stub ignores tempCode and country, whereas MobTech's SMSSDK uses them for the
        // message template and the number's country code.
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        try (Writer out = new OutputStreamWriter(new FileOutputStream(store(), true), StandardCharsets.UTF_8)) {
            out.write(phone + "=" + code + "\n");
        } catch (IOException e) {
            deliver(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, e);
            return;
        }
        Log.i("SMSSDK", "SMSSDK code for " + phone + ": " + code);
        deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    /** Passes when code equals the last code made for the phone. */
    public static void submitVerificationCode(String country, String phone, String code) {
        String expected = null;
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(store()), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith(phone + "=")) {
                    expected = line.substring(phone.length() + 1);
                }
            }
        } catch (IOException e) {
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, e);
            return;
        }
        if (expected != null && expected.equals(code)) {
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
        } else {
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new IllegalArgumentException("wrong verification code for " + phone));
        }
    }

    private static File store() {
        return new File(System.getProperty("java.io.tmpdir"), "smssdk-codes.properties");
    }

    private static void deliver(int event, int result, Object data) {
        Handler main = new Handler(Looper.getMainLooper());
        for (EventHandler handler : handlers) {
            main.post(() -> handler.afterEvent(event, result, data));
        }
    }
}
