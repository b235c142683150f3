package com.sylavex.softpos.activity;

import android.app.Activity;

/** The soft-POS scan screen; TaskDispatcher finishes it. */
public class ScanActivity extends Activity {
}
