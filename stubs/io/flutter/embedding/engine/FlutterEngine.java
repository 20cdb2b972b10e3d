/*
 * Stand-in for Flutter's FlutterEngine (not served here): it holds the DartExecutor through which
 * native code and the Dart side talk.
 */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Made with no Context, which Flutter's engine constructors require.
 */
public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
