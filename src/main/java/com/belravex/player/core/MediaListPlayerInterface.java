/*
 * Extends the basic player contract with playlist playback, two independently timed external
 * subtitle tracks, injected events and runtime backend switching.
 */
package com.belravex.player.core;

import android.os.Bundle;

import com.belravex.subtitle.ExternalSubtitle;
import com.belravex.subtitle.SubtitleItem;

public interface MediaListPlayerInterface extends MediaPlayerInterface {

    public void playMediaList(MediaList list);

    void setSubtitleOne(SubtitleItem item, ExternalSubtitle.SubtitleCallback callback);

    void setSubtitleOne(String path, long delay, ExternalSubtitle.SubtitleCallback callback);

    void setSubtitleOneDelay(long delay);

    void setSubtitleTwo(SubtitleItem item, ExternalSubtitle.SubtitleCallback callback);

    void setSubtitleTwo(String path, long delay, ExternalSubtitle.SubtitleCallback callback);

    void setSubtitleTwoDelay(long delay);

    /**
     * Delivers event as if the backend had raised it.
     */
    void simulateMessage(int event, Bundle bundle);

    /**
     * Returns false when the player keeps its current backend.
     */
    public boolean switchType(final MediaPlayerType type);

}
