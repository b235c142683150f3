/*
 * Pairs a dialog with its dismiss listener; both are public, mutable and null until assigned.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * A dialog that shows, and who hears when it goes.
 */
public class DialogHolder {
    public Dialog dialog;
    public DialogInterface.OnDismissListener listener;
}
