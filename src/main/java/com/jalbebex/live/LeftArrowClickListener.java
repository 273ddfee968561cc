/*
 * Closes the playbill panel on a left-arrow click, and also hides the playbill list when
 * LookbackController.enabled is set.
 */
package com.jalbebex.live;

import android.view.View;

class LeftArrowClickListener implements View.OnClickListener{

    private final MainViewHolder owner;

    LeftArrowClickListener(MainViewHolder mainViewHolder) {
        this.owner = mainViewHolder;
    }

    @Override
    public void onClick(View v) {
        owner.setTagLayoutVisible(false);
        if (LookbackController.enabled) {
            owner.playbillRecycler.setVisibility(View.GONE);
        }
    }
}
