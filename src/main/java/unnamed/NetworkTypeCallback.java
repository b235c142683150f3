/*
 * Registered as a TelephonyCallback, which exists from API 31, it maps each display-info change to
 * one of two codes and hands the code to TelephonyListener.notifyState.
 */
package unnamed;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

/**
 * Tells an LTE network that is 5G in disguise (NR non-standalone, status 10) from plain LTE (5).
 */
public final class NetworkTypeCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
    public final TelephonyListener listener;

    public NetworkTypeCallback(TelephonyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo displayInfo) {
        int override = displayInfo.getOverrideNetworkType();
        // Both the non-standalone and the advanced NR overrides count as 5G. Every other override,
        // including none, reports 5.
        boolean is5g = override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                || override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED;
        TelephonyListener.notifyState(listener, is5g ? 10 : 5);
    }
}
