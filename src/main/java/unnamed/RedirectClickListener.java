/*
 * Starts a resolution intent when a dialog button is clicked, then always dismisses the dialog.
 * kind decides whether host is cast to a GoogleApiActivity or to an ActivityHost before
 * startActivityForResult is called with request code 2.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiActivity;

/**
 * Listener for the various dialogs.
 */
public final class RedirectClickListener implements DialogInterface.OnClickListener {
  /**
   * Selects how the resolution intent is started: 0 for a {@link GoogleApiActivity}, any other value for an
   * {@link ActivityHost}.
   */
  public final int kind;

  /**
   * The intent to start for resolution.
   */
  public final Intent intentToResolve;

  /**
   * Its runtime type must match kind; a mismatch causes a ClassCastException in launch().
   */
  public final Object host;

  public RedirectClickListener(Intent resolutionIntent, Object host, int kind) {
    this.kind = kind;
    this.intentToResolve = resolutionIntent;
    this.host = host;
  }

  /**
   * Launches the resolution intent, unless it is null, in which case this method returns without doing anything.
   */
  public final void launch() {
    // Both branches use request code 2, so the result arrives in the host's result callback under
    // that code.
    switch (kind) {
      case 0: {
        if (intentToResolve != null) {
          ((GoogleApiActivity) host).startActivityForResult(intentToResolve, 2);
        }
        return;
      }
      default: {
        if (intentToResolve != null) {
          ((ActivityHost) host).startActivityForResult(intentToResolve, 2);
        }
        return;
      }
    }
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    try {
      launch();
    } catch (ActivityNotFoundException e) {
      String errorMessage = "Failed to start resolution intent.";
      // Emulator builds whose fingerprint contains "generic" get an extra hint in the log message.
      if (Build.FINGERPRINT.contains("generic")) {
        errorMessage += " This may occur when resolving Google Play services connection issues on emulators with Google APIs but not Google Play Store.";
      }
      Log.e("DialogRedirect", errorMessage, e);
    } finally {
      // Always dismiss the dialog after we launch the resolution intent.
      dialog.dismiss();
    }
  }
}
