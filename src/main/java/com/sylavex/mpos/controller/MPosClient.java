package com.sylavex.mpos.controller;

import unnamed.AppLogger;

/**
 * The mPOS client's logger, read by UsbPermissionReceiver; the mPOS client itself is not part of
 * this build.
 */
public class MPosClient {

    public static final AppLogger logger = AppLogger.INSTANCE;
}
