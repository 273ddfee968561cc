/*
 * Handles D-pad keys on the header layout, logging every key event it receives. On key down, left,
 * right and up play the matching shake animation from MainViewHolder and consume the key. Down
 * clears the header text's selected state and lets the event pass on.
 */
package com.jalbebex.live;

import android.view.KeyEvent;
import android.view.View;

import com.braberex.net.Logger;

class HeaderKeyListener implements View.OnKeyListener{

    private final MainViewHolder owner;

    HeaderKeyListener(MainViewHolder mainViewHolder) {
        this.owner = mainViewHolder;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Logger.log("","mCategory_RelativeLayout onKey " + keyCode);
        boolean handled = false;
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    v.startAnimation(owner.shakeLeft);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    v.startAnimation(owner.shakeRight);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Returning false here lets the default focus search move focus down off the
                    // header; focusHeader is what set this text selected.
                    owner.tagHeaderText.setSelected(false);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    v.startAnimation(owner.shakeUp);
                    handled = true;
                    break;
            }
        }
        return handled;
    }
}
