/*
 * Holds an ordered list of URL and duration items, plus a total duration that is set separately
 * through setDuation rather than summed from the items.
 */
package com.belravex.player.core;

import java.util.ArrayList;

public class MediaList
{
  boolean treateAsSingleFile = true;
  long totalDuration = 0L;
  ArrayList<MediaItem> list = new ArrayList<>();

  public void addItem(String url, int duration)
  {
    MediaItem item = new MediaItem();
    item.url = url;
    item.duration = duration;
    this.list.add(item);
  }

  /**
   * An index outside 0 to size()-1 throws IndexOutOfBoundsException from ArrayList.get.
   */
  public MediaItem get(int index)
  {
    MediaItem item = null;
    if (this.list != null)
      item = this.list.get(index);
    return item;
  }

  public long getDuration()
  {
    return this.totalDuration;
  }

  public void setDuation(long totalDuration)
  {
    this.totalDuration = totalDuration;
  }

  public int size()
  {
    if (this.list != null)
      return this.list.size();
    return 0;
  }
}
