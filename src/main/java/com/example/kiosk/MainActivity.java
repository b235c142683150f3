/*
 * Activity that shows Flutter content, adding nothing to FlutterActivity.
 */
package com.example.kiosk;

import io.flutter.embedding.android.FlutterActivity;

public final class MainActivity extends FlutterActivity {
}
