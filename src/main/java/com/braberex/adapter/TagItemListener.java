/*
 * Moves the tag selection one step at a time and writes it into both the panel and
 * TagRecyclerAdapter. It then posts handler messages carrying the position in arg1 so the rest of
 * the screen can follow the new group. Up at the first tag goes to the header, down at the last
 * tag shakes, and left always shakes. Right hands focus to the current channel, or shakes when the
 * channel list is empty.
 */
package com.braberex.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.jalbebex.live.MainViewHolder;

/**
 * Drives the tag list from clicks and D-pad keys. The selected tag index is kept in
 * panel.currentGroup.
 */
public class TagItemListener implements View.OnFocusChangeListener, View.OnKeyListener, AdapterView.OnItemClickListener {

    private MainViewHolder panel;
    private RecyclerView recyclerView;
    private Handler handler;
    private TagRecyclerAdapter adapter;


    public TagItemListener(MainViewHolder panel, RecyclerView recyclerView, Handler h, TagRecyclerAdapter adapter) {
        this.recyclerView = recyclerView;
        this.handler = h;
        this.panel = panel;
        this.adapter = adapter;
    }
    
    private void closePanel() {
        panel.focusCurrentChannel();
    }

    /**
     * State is updated before focusing, so the adapter rebinds the old and new rows even when no
     * view exists yet. Message 1002 is sent on every selection, after message 40 when that one is
     * needed. For example, moving from tag 2 to tag 3 sends 1002 with arg1 set to 3.
     */
    private void selectPosition(int position) {
        panel.currentGroup = position;
        adapter.setSelectedIndex(panel.currentGroup);
        View itemView = recyclerView.getLayoutManager().findViewByPosition(position);
        // When no view is laid out for the position, the list scrolls to it, and message
        // 40 carries it to the handler.
        if (itemView != null)
            itemView.requestFocus();
        else {
            recyclerView.scrollToPosition(position);
            Message msg = handler.obtainMessage(40);
            msg.arg1 = position;
            handler.sendMessage(msg);
        }
        Message msg = handler.obtainMessage(1002);
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectPosition(position);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Non-down actions return false at once, so releasing a key does not move the selection a
        // second time.
        if (event.getAction() != KeyEvent.ACTION_DOWN) { return false; }
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            if (panel.currentGroup == 0) {
                panel.focusHeader();
            }
            else {
                selectPosition(panel.currentGroup - 1);
            }
            return true;

        case KeyEvent.KEYCODE_DPAD_DOWN:
            // The last index is getItemCount() - 1; with 6 tags, down on tag 5 shakes instead of
            // selecting tag 6.
            if (panel.currentGroup == adapter.getItemCount() - 1) {
                v.startAnimation(panel.getShakeDown());
            }
            else {
                selectPosition(panel.currentGroup + 1);
            }
            return true;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            v.startAnimation(panel.getShakeLeft());
            return true;

        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // Right leaves the tag list through closePanel only when the channel list has rows.
            if(panel.isChannelListEmpty()){
                v.startAnimation(panel.getShakeRight());
            }else{
                closePanel();
            }
            return true;
        }

        // Keys other than the four directions are left to default handling.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
