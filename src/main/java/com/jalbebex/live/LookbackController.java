/*
 * Holds the state shared by the lookback listeners and wires them onto views. Each bind method
 * builds a listener that keeps a reference back to this controller, reads or writes fields such as
 * inList, selectedPosition and maxPosition, and reaches the activity and view holder through it.
 * The constructor caches the channel recycler, which the left key in the playbill uses to refocus
 * the channel row.
 */
package com.jalbebex.live;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.braberex.adapter.PlaybillAdapter;
import com.braberex.lookback.LookBackManager;
import com.braberex.lookback.LookBackSegment;

import java.util.ArrayList;

public class LookbackController {

  public static boolean enabled = false;

  LookBackManager lookbackManager;
  MainActivity activity;
  MainViewHolder viewHolder;

  public LookbackController(MainActivity activity, MainViewHolder viewHolder, LookBackManager lookBackManager) {
    this.activity = activity;
    this.viewHolder = viewHolder;
    this.lookbackManager = lookBackManager;
    initRecyclerView();
  }

  protected boolean inList = false;//标识是否在回看列表中

  private void initRecyclerView() {
    recyclerView = viewHolder.getChannelRecycler();
  }

  RecyclerView recyclerView = null;
  /**
   * Updated by focus changes in the playbill as well as by setSelectedPosition.
   */
  public int selectedPosition = 0;
  //最大的可点击项
  int maxPosition = 0;

  public void bindTouchListener() {
    viewHolder.getVideoHolder().setOnTouchListener(new TouchListener(this));
	}

  /**
   * Sets both the focused row and the highest clickable row; ShowSelectListener treats rows after
   * maxPosition as not yet started, so passing 5 lets rows 0 to 5 play.
   */
  public void setSelectedPosition(int pos) {
    this.selectedPosition = pos;
    this.maxPosition = pos;
	}

	PlaybillAdapter listAdapter;

  public void bindFocusListener(final ListView list, final int listId) {

    ListFocusListener listener = new ListFocusListener(this, listId, list);

    list.setOnFocusChangeListener(listener);
  }

  public void bindKeyListener(final ListView list, final ListView otherList, final int listId) {
    list.setOnKeyListener(new ListViewKeyListener(this, list, listId, otherList));
  }

  /**
   * All three adapter listeners share this controller, and the click listener captures the segment
   * list and showName, so a new playbill needs a fresh bindAdapter call.
   */
  public void bindAdapter(PlaybillAdapter adapter, final ArrayList<LookBackSegment> list, final String showName) {
    listAdapter = adapter;
    adapter.setKeyListener(new RecyclerKeyListener(this));
    adapter.setClickListener(new ShowSelectListener(this, list, showName));
    adapter.setFocusListener(new FocusPositionListener(this));
  }

  /**
   * bindClickListener
   */
  public void bindClickListeners() {
    viewHolder.getLockIcon().setOnClickListener(new HidePanelClickListener(this));
    viewHolder.getUnlockIcon().setOnClickListener(new ShowPanelClickListener(this));
	}

  public void bindItemSelectedListener(final ListView listView, final int listId) {
    listView.setOnItemSelectedListener(new ItemSelectedListener(this, listId));
	}

  public void bindItemClickListener(final ListView listView, final int listId) {
    listView.setOnItemClickListener(new ItemClickListener(this, listId));
  }
}
