/*
 * A Handler base class that holds its owner only through a weak reference, so queued messages do
 * not keep the owner alive; getOwner returns null once the owner has been collected.
 */
package com.belravex.player.async;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler
{
  private WeakReference<T> mOwner;

  public WeakHandler(T owner)
  {
    this.mOwner = new WeakReference<>(owner);
  }

  public WeakHandler(T owner, Looper looper)
  {
    super(looper);
    this.mOwner = new WeakReference<>(owner);
  }

  public T getOwner()
  {
    return this.mOwner.get();
  }
}
