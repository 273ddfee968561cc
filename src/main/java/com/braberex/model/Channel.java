/*
 * Holds a channel's id, name, code and play sources, and steps through the sources one round at a
 * time.
 */
package com.braberex.model;

import java.util.ArrayList;
import java.util.Locale;

public class Channel {
    public int channelId;
    public int currentSource = -1;
    public int defaultSource = -1;
    public String errorMessage;
    public String name;
    public ArrayList<PlaySource> sources;
    public String code;
    private int startSource = -1;

    public int getSourceId(int index) {
        if (index < 0 || index >= this.sources.size()) {
            return -1;
        }
        return this.sources.get(index).sourceId;
    }

    public String getLabel() {
        // Example: channelId 7 and name "News" give "007   News".
        return String.format(Locale.getDefault(), "%03d   %s", Integer.valueOf(this.channelId), this.name);
    }

    public void resetRotation() {
        this.startSource = -1;
    }

    /**
     * Advances currentSource, wrapping past the end, and returns null once it comes back to where
     * the round began; resetRotation starts a new round. Example: with three sources and
     * currentSource -1, the calls return sources 0, 1 and 2, then null.
     */
    public PlaySource nextSource() {
        int nextSource;
        if (this.startSource == -1) {
            this.startSource = this.currentSource;
        }
        this.currentSource++;
        if (this.currentSource >= this.sources.size()) {
            this.currentSource = 0;
        }
        if (this.currentSource == this.startSource) {
            nextSource = -1;
        } else {
            nextSource = this.currentSource;
        }
        PlaySource source = null;
        if (nextSource != -1) {
            source = this.sources.get(this.currentSource);
        }
        return source;
    }
}
