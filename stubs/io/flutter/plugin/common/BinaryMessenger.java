/*
 * Stand-in for Flutter's BinaryMessenger (not served here), where the Dart side plugs in: each
 * native invokeMethod goes to the Dart side's listener, and the Dart side calls a channel's
 * handler through call and reads the reply from its Result.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {

    /** The Dart side, as it listens to calls from native code. */
    public interface DartSide {
        void onMethodCall(String channel, String method, Object arguments);
    }

    /** The Dart side of this process; null until one plugs in. */
    public static DartSide dartSide;

    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /**
     * Calls pass as objects, not as encoded bytes as in Flutter, and are dropped while dartSide is
     * null.
     */
    void send(String channel, String method, Object arguments) {
        if (dartSide != null) {
            dartSide.onMethodCall(channel, method, arguments);
        }
    }

    /** The Dart side calls a method on a channel; with no handler set it is not implemented. */
    public void call(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
