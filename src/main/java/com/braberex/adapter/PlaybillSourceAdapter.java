/*
 * Lists the play sources of one Channel by alias and marks the channel's currentSource with an
 * icon while the static highlighted flag is on. Clicking a row asks the MainActivity to play that
 * source index and then rebinds every row so the mark can move. Keys on a row either shake it at
 * the list's edges or send focus left to the channel list held by MainViewHolder. setChannel must
 * run before the adapter is attached, because the item count and binding read channel.sources.
 */
package com.braberex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalbebex.live.MainActivity;
import com.jalbebex.live.MainViewHolder;
import com.jalbebex.live.R;
import com.jalbebex.widget.MScollingTextView;
import com.braberex.model.Channel;

public class PlaybillSourceAdapter extends RecyclerView.Adapter<PlaybillSourceAdapter.SourceViewHolder> {
    private MainActivity activity;
    /**
     * Public, and also set through setChannel; its sources list is the row data, and its
     * currentSource picks the marked row.
     */
    public Channel channel;
    /**
     * Static, so every instance shares one value; changing it rebinds no rows, so the change shows
     * only after refreshSources or a new bind.
     */
    private static boolean highlighted = false;
    private int selectedIndex = -1;

    public static void setHighlighted(boolean highlight) {
        highlighted = highlight;
    }

    public static boolean getHighlighted() {
        return highlighted;
    }

    class SourceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
        private MScollingTextView nameView;
        private ImageView selectedIcon;

        public SourceViewHolder(View view) {
            super(view);
            this.nameView = (MScollingTextView) view.findViewById(R.id.playbill_source_tv);
            this.selectedIcon = (ImageView) view.findViewById(R.id.playbill_source_img);
        }

        @Override
        public void onClick(View v) {
            // The play call comes first, so refreshSources rebinds the rows with whatever
            // currentSource that call leaves on the channel.
            PlaybillSourceAdapter.this.activity.playChannelSource(getAdapterPosition());
            PlaybillSourceAdapter.this.refreshSources();
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only presses are handled, and key releases return false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Up on the first row, right, and down on the last row each shake the row and
                // consume the key, so focus stays in the list.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && getAdapterPosition() == 0) {
                    itemView.startAnimation(MainViewHolder.getInstance().getShakeUp());
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    itemView.startAnimation(MainViewHolder.getInstance().getShakeRight());
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && getAdapterPosition() == PlaybillSourceAdapter.this.channel.sources.size() - 1) {
                    itemView.startAnimation(MainViewHolder.getInstance().getShakeDown());
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // Left is consumed, and focus is requested on a view from the
                    // channel recycler's layout manager at MainViewHolder's currentPosition.
                    MainViewHolder.getInstance().getChannelRecycler().getLayoutManager().findViewByPosition(MainViewHolder.getInstance().currentPosition).requestFocus();
                    return true;
                }
            }
            return false;
        }

        /**
         * Only the scrolling title's focus follows the row's focus; no listener is told.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                this.nameView.setFocus(true);
            } else {
                this.nameView.setFocus(false);
            }
        }
    }

    public PlaybillSourceAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return this.channel.sources.size();
    }

    @Override
    public SourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SourceViewHolder holder, int position) {
        bindSource(holder, position);
    }

    public void bindSource(SourceViewHolder holder, int position) {
        holder.nameView.setText(this.channel.sources.get(position).alias);
        // The icon shows only while highlighting is on and the row is the channel's current
        // source. INVISIBLE keeps the icon's space in the row.
        if (highlighted && position == this.channel.currentSource) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(holder);
        holder.itemView.setOnKeyListener(holder);
        holder.itemView.setOnFocusChangeListener(holder);
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
        // selectedIndex takes the channel's currentSource as it is at this moment and is not
        // updated when the source changes later; no rows are rebound here.
        this.selectedIndex = channel.currentSource;
    }

    public SourceViewHolder createHolder(ViewGroup parent, int viewType) {
        View root = LinearLayout.inflate(this.activity, R.layout.playbill_source_item, null);
        SourceViewHolder holder = new SourceViewHolder(root);
        return holder;
    }

    public void refreshSources() {
        // Each row is notified on its own, which rebinds rows 0 to size minus 1, the same as one
        // range change.
        for (int i = 0; i < this.channel.sources.size(); i++) {
            notifyItemChanged(i);
        }
    }
}
