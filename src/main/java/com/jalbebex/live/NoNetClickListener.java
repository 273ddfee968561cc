/*
 * Click handler for the button of the no-network dialog. It dismisses the dialog and then calls
 * exitApp, which finishes the activity and kills the process.
 */
package com.jalbebex.live;

import android.app.Dialog;
import android.view.View;

class NoNetClickListener implements View.OnClickListener {

    final Dialog dialog ;
    final StartupActivity activity ;

    NoNetClickListener(StartupActivity activity, Dialog dialog){
        this.activity = activity ;
        this.dialog = dialog ;
    }


    @Override
    public void onClick(View v) {

        dialog.dismiss();
        activity.exitApp();
    }
}
