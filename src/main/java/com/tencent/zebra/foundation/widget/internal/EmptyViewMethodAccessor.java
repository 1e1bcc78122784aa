/*
 * Declares two methods for handing an Android View to serve as an empty view.
 */
package com.tencent.zebra.foundation.widget.internal;

import android.view.View;

public interface EmptyViewMethodAccessor
{
  public abstract void setEmptyView(View paramView);

  public abstract void setEmptyViewInternal(View paramView);
}
