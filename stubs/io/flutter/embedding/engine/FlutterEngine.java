// Stand-in for the Flutter engine: holds the Dart executor, through which a run plays Dart.
package io.flutter.embedding.engine;

import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public void destroy() {
        Log.i(DartExecutor.TAG, "engine destroyed");
    }
}
