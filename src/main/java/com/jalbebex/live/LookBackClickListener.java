package com.jalbebex.live;

import android.view.View;

import com.braberex.analytics.EventReporter;

class LookBackClickListener implements View.OnClickListener {

    private final MainViewHolder owner;

    LookBackClickListener(MainViewHolder mainViewHolder) {
        this.owner = mainViewHolder;
    }

    @Override
    public void onClick(View v) {
        // lookBackManager must have been set through setLookBackManager() before a click, or
        // the call after opening the activity meets null.
        owner.activity.openVideoPushActivity();
        owner.lookBackManager.clearMessages();
        EventReporter.reportPushClick(owner.activity.getApplicationContext());
    }
}
