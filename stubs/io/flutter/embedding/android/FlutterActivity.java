// Stand-in for the Flutter engine's activity: a plain Activity whose onCreate takes the engine from
// provideFlutterEngine (or makes one) and hands it to configureFlutterEngine, as the real one does.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterEngine engine = provideFlutterEngine(this);
        configureFlutterEngine(engine != null ? engine : new FlutterEngine(this));
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
