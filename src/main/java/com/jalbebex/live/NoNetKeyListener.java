/*
 * Key handler for the no-network dialog. BACK dismisses the dialog and exits through exitApp; the
 * method returns false for every key, so no event is marked as consumed.
 */
package com.jalbebex.live;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

class NoNetKeyListener implements DialogInterface.OnKeyListener {

    final Dialog dialog ;
    final StartupActivity activity ;

    NoNetKeyListener(StartupActivity activity, Dialog dialog){
        this.activity = activity ;
        this.dialog = dialog ;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Dismisses the stored dialog field, which the method's dialog parameter shadows.
            this.dialog.dismiss();
            activity.exitApp();
        }
        return false;
    }
}
