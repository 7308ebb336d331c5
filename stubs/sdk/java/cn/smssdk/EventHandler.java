// Stand-in for MobTech SMSSDK (not served): receiver of SMS events.
package cn.smssdk;

public class EventHandler {

    /** On failure data is the Throwable. */
    public void afterEvent(int event, int result, Object data) {
    }
}
