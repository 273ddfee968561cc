/*
 * Keeps one shared instance that caches the main screen's views and animations and drives their
 * visibility, focus and scrolling while browsing groups and channels. init binds the activity and
 * Handler, then finds views, loads animations, sets up the RecyclerViews and attaches the arrow
 * and header listeners, so it must run before any other method. The selected group and channel are
 * held in currentGroup and currentPosition, which the arrow listeners in this package also read.
 * Timed and deferred work is posted as numbered messages to the Handler, and pending ones are
 * removed first so each delay restarts.
 */
package com.jalbebex.live;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberex.adapter.ChannelAdapter;
import com.braberex.adapter.TagRecyclerAdapter;
import com.braberex.lookback.LookBackManager;
import com.braberex.lookback.PlaySeekBar;
import com.braberex.model.Channel;
import com.braberex.model.ChannelManager;
import com.braberex.net.Logger;
import com.braberex.view.ChannelTipsView;
import com.braberex.view.LoadingProgressBar;

/**
 * 主界面UI的单例控制类
 *
 */
public class MainViewHolder {
    // 单例
    private static MainViewHolder instance;
    /**
     * Set by init; the listeners use it to open screens and update the playbill, and
     * handleChannelKey reads its channelManager.
     */
    MainActivity activity;
    private TagRecyclerAdapter tagAdapter = null;
    private RecyclerView tagRecycler = null;
    private RecyclerView channelRecycler = null;
    private TextView noChannelText;
    private ListView menuListView = null;
    private ListView subMenuListView = null;
    private FrameLayout videoHolder;
    private LinearLayout menuLayout = null;
    private LinearLayout channelLayout;
    private TextView menuVersionText = null;
    private LinearLayout liveLayout = null;
    private RelativeLayout loadingLayout;
    private LoadingProgressBar loadingProgressBar;
    private ChannelTipsView channelTipsView;
    private ImageView playIcon;
    private ImageView lockIcon;
    private ImageView unlockIcon;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    private LinearLayout recyclerLayout;
    private TextView noPlaybillText;
    private PlaySeekBar seekBar;
    private ImageView lookBackTips;
    private TextView programTitle;
    private TextView programTime;
    private TextView programDate;
    private Animation translateLeft;
    private Animation translateRight;
    /**
     * Index of the selected group, passed to ChannelManager.isLiveGroup and isFavoriteGroup to
     * decide how the panels behave.
     */
    public int currentGroup = 0;
    /**
     * Index of the selected channel within currentGroup; switchChannel, handleChannelKey and the
     * favourite callbacks move it, and focusCurrentChannel and the right arrow read it.
     */
    public int currentPosition = 0;
    private ChannelAdapter channelAdapter = null;
    public int focusedIndex = 0;
    RecyclerView playbillRecycler;
    /**
     * false means live (isLive returns its negation); when the playbill panel opens, it decides
     * whether the no-playbill text or the list is shown.
     */
    private boolean lookBackMode = false;
    // 左右还有消失的动画
    private Animation translateLeftIn;
    private Animation translateLeftOut;
    private Animation translateRightIn;
    private Animation translateRightOut;
    private LinearLayout tagRecyclerGroup;
    private View tmpView;
    /**
     * Receives every numbered message this class posts; supplied by init.
     */
    private Handler handler;
    Animation shakeLeft;
    Animation shakeRight;
    Animation shakeUp;
    private Animation shakeDown;

    /**
     * Private so instances come only from getInstance; every view field stays null until init
     * runs.
     */
    private MainViewHolder(){}

    /**
     * Loads each animation against the activity; shakeLeft, shakeRight and shakeUp are
     * package-visible because HeaderKeyListener plays them directly.
     */
    private void loadAnimations(){
        translateLeft = AnimationUtils.loadAnimation(activity, R.anim.translate_left);
        translateRight = AnimationUtils.loadAnimation(activity, R.anim.translate_right);
        translateLeftIn = AnimationUtils.loadAnimation(activity, R.anim.translate_left_in);
        translateLeftOut = AnimationUtils.loadAnimation(activity, R.anim.translate_left_out);
        translateRightIn = AnimationUtils.loadAnimation(activity, R.anim.translate_right_in);
        translateRightOut = AnimationUtils.loadAnimation(activity, R.anim.translate_right_out);
        shakeLeft = AnimationUtils.loadAnimation(activity, R.anim.shake_left);
        shakeRight = AnimationUtils.loadAnimation(activity, R.anim.shake_right);
        shakeUp = AnimationUtils.loadAnimation(activity, R.anim.shake_up);
        shakeDown = AnimationUtils.loadAnimation(activity, R.anim.shake_down);
    }

    /**
     * 获取所有顶级UI元素的实例
     */
    private void findViews(){
        // 缓存需要用到的控件实例
        tagRecycler = (RecyclerView)activity.findViewById(R.id.tag_recyclerview);
        channelRecycler = (RecyclerView)activity.findViewById(R.id.channel_recyclerview);
        noChannelText = (TextView)activity.findViewById(R.id.tv_no_channelList);
        channelLayout = (LinearLayout) activity.findViewById(R.id.channel_layout);
        videoHolder = (FrameLayout)activity.findViewById(R.id.videoHolder);
        menuLayout = (LinearLayout)activity.findViewById(R.id.menu_layout);
        menuListView = (ListView)activity.findViewById(R.id.menu_listview);
        menuVersionText = (TextView)activity.findViewById(R.id.menu_tv);

        // Used only as a focus holder by requestTagFocus and clearTagFocus.
        tmpView = activity.findViewById(R.id.tmp_view);

        // Add menu version text
        try {
            // Looks up this app's own package to append its versionName to the menu label; on
            // NameNotFoundException the stack trace is printed and the label keeps its layout
            // text.
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String versionName = pi.versionName;
            menuVersionText.setText(activity.getString(R.string.menu_version) + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        subMenuListView = (ListView)activity.findViewById(R.id.sub_menu_listview);
        loadingLayout = (RelativeLayout)activity.findViewById(R.id.layout_loading);
        loadingProgressBar = (LoadingProgressBar)activity.findViewById(R.id.pb_loading);
        channelTipsView = (ChannelTipsView)activity.findViewById(R.id.channel_tips_view);
        liveLayout = (LinearLayout)activity.findViewById(R.id.live_layout);
        lockIcon = (ImageView)activity.findViewById(R.id.iv_lock);
        unlockIcon = (ImageView)activity.findViewById(R.id.iv_unlock);
        playbillRecycler = (RecyclerView)activity.findViewById(R.id.playbill_recycler);
        arrowLeft = (ImageView)activity.findViewById(R.id.iv_arrow_l);
        arrowRight = (ImageView)activity.findViewById(R.id.iv_arrow_r);
        recyclerLayout = (LinearLayout)activity.findViewById(R.id.recyler_layout);
        noPlaybillText = (TextView)activity.findViewById(R.id.tv_no_playbill);
        seekBar = (PlaySeekBar)activity.findViewById(R.id.sb_look_back);
        playIcon = (ImageView)activity.findViewById(R.id.iv_play);
        lookBackTips = (ImageView)activity.findViewById(R.id.iv_looking_back_tips);
        programTitle = (TextView)activity.findViewById(R.id.tv_program_title);
        programTime = (TextView)activity.findViewById(R.id.tv_program_time);
        programDate = (TextView)activity.findViewById(R.id.tv_program_date);

        // ------- add for header ---
        tagRecyclerGroup = (LinearLayout)activity.findViewById(R.id.tag_recyclerview_grop);
        tagHeaderText = (TextView) activity.findViewById(R.id.tag_header_TextView);
        tagHeaderLayout = (RelativeLayout) activity.findViewById(R.id.tag_header_relativeLayout);
    }

    /**
     * Package-visible so HeaderKeyListener can clear its selected state after focusHeader sets it.
     */
    TextView tagHeaderText;
    private RelativeLayout tagHeaderLayout;
    /**
     * 初始化所有的RecyclerView
     */
    private void initRecyclerViews() {
        // 初始化播单列表

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        playbillRecycler.setLayoutManager(layoutManager);
        playbillRecycler.setItemAnimator(new DefaultItemAnimator());
        // setHasFixedSize tells the RecyclerView that adapter changes will not change its own
        // size, so it can skip a full relayout on item updates.
        playbillRecycler.setHasFixedSize(true);

        // 初始化频道下的分类列表
        LinearLayoutManager tagLayoutManager = new LinearLayoutManager(activity);
        tagLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tagRecycler.setLayoutManager(tagLayoutManager);
        tagRecycler.setItemAnimator(new DefaultItemAnimator());
        tagRecycler.setHasFixedSize(true);

        // 初始化频道列表

        LinearLayoutManager channelLayoutManager = new LinearLayoutManager(activity);
        tagLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        channelRecycler.setLayoutManager(channelLayoutManager);
        channelRecycler.setItemAnimator(new DefaultItemAnimator());
        channelRecycler.setHasFixedSize(true);
    }

    /**
     * 设置左右箭头的点击监听
     */
    private void setClickListeners(){
        // The arrows toggle the playbill panel: left closes it, right opens it and loads the
        // current channel's playbill.
        arrowLeft.setOnClickListener(new LeftArrowClickListener(this));
        arrowRight.setOnClickListener(new RightArrowClickListener(this));
    }

    /**
     * 获取MainViewHolder单例
     *
     * @return MainViewHolder实例
     */
    public static MainViewHolder getInstance() {
        // Created on the first call and kept in the static field afterwards; callers still need
        // init before any view method.
        if (instance == null) {
            instance = new MainViewHolder();
        }

        return instance;
    }

    public void focusCurrentChannel() {
        // findViewByPosition returns null when that row is not currently laid out, for example
        // when it is scrolled out of view.
        View v =  channelRecycler.getLayoutManager().findViewByPosition(currentPosition);
        if (v == null){
            // With no view to focus yet, the list is scrolled to the row and message 66 carrying
            // the position in arg1 is posted to the Handler instead of focusing now.
            channelRecycler.scrollToPosition(currentPosition);
            Message msg = handler.obtainMessage();
            msg.arg1 = currentPosition;
            msg.what = 66;

            handler.sendMessage(msg);

        }else {
            v.requestFocus();
        }
        // For a live group the playbill panel is opened after the focus step.
        if (ChannelManager.getInstance().isLiveGroup(currentGroup)) {
            setTagLayoutVisible(true);
        }
    }

    public boolean isChannelListEmpty() {
        // This needs setChannelAdapter() to have been called first, or the adapter is null.
        return channelAdapter.getItemCount() == 0;
    }

    /**
     * Only ever opens the playbill panel, for a live group while the tag list is showing; it never
     * closes it.
     */
    public void updatePlaybillVisibility() {
        if (ChannelManager.getInstance().isLiveGroup(currentGroup)) {
            if (isTagListVisible()) {
                setTagLayoutVisible(true);
            }
        }
    }

    public void requestTagFocus() {
        // Making tmpView focusable first is required, since requestFocus does nothing on a view
        // that cannot take focus.
        tmpView.setFocusable(true);
        tmpView.requestFocus();
    }

    public void clearTagFocus() {
        if (tmpView.hasFocus()) {
            tmpView.setFocusable(false);
        }
        // Ends with tmpView unfocusable whether or not it held focus.
        tmpView.setFocusable(false);
    }

    public void  setHeaderListeners(){
        // A header click goes to LookBackClickListener, which opens the push screen, and key
        // presses go to HeaderKeyListener.
        tagHeaderLayout.setOnClickListener(new LookBackClickListener(this));
        tagHeaderLayout.setOnKeyListener(new HeaderKeyListener(this));
    }

    public void focusHeader(){
        tagHeaderLayout.requestFocus();
        tagHeaderText.setSelected(true);

    }

    public void setLoadingProgress(int progress) {
        loadingProgressBar.setProgress(progress);
    }

    public void switchChannel(int groupIndex, int channelIndex) {
        // Keeps the playbill panel in step with the target group: a live group with the tag list
        // showing opens it, and a non-live group with the tag list hidden (panel open) closes it.
        if (ChannelManager.getInstance().isLiveGroup(groupIndex)) {
            if (isTagListVisible()) {
                setTagLayoutVisible(true);
            }
        }
        if (!ChannelManager.getInstance().isLiveGroup(groupIndex)){
            if (!isTagListVisible()) {
                setTagLayoutVisible(false);
            }
        }
        // Showing the live layout also restarts its 5-second message 1.
        setLiveLayoutVisible(true);

        // Changing group resets the position, selects the tag row, scrolls to it only if it is not
        // laid out, and asks the activity to show that tag's channels. For example, moving from
        // group 0 to (2, 4) gives currentGroup 2, currentPosition 4 and tag 2 selected. Within the
        // same group only currentPosition changes.
        if (currentGroup != groupIndex) {
            currentGroup = groupIndex;
            currentPosition = channelIndex;
            tagAdapter.setSelectedIndex(groupIndex);
            if (tagRecycler.getLayoutManager().findViewByPosition(groupIndex) == null) {
                tagRecycler.scrollToPosition(groupIndex);
            }
            activity.showChannelsOfTag(groupIndex);
        } else {
            if (currentPosition != channelIndex) {
                currentPosition = channelIndex;
            }
        }
        // The channel list is scrolled in both branches, then message 6 is posted to the Handler.
        channelRecycler.scrollToPosition(channelIndex);
        handler.sendEmptyMessage(6);
    }

    public void setTagAdapter(TagRecyclerAdapter adapter) {
        this.tagAdapter = adapter;
    }

    public void setChannelAdapter(ChannelAdapter adapter) {
        this.channelAdapter = adapter;
    }

    public void onFavoriteAdded(Channel ch) {
        // Acts only while the live layout shows the favourites group; the adapter focus and
        // currentPosition each move one step, so a position of 3 becomes 4 and both stay aligned.
        if (isLiveLayoutVisible() && ChannelManager.getInstance().isFavoriteGroup(currentGroup)) {
            // current channel is of FAV group
            channelAdapter.advanceFocus();
            currentPosition++;
        }
    }

    /**
     * Stored for LookBackClickListener, which clears the manager's messages on a header click.
     */
    public void setLookBackManager(LookBackManager manager) {
        this.lookBackManager = manager;
    }

    LookBackManager lookBackManager;

    /**
     * 绑定界面所在的Activity和消息Handler，并初始化所有控件
     */
    public void init(MainActivity activity, Handler handler) {
        // activity and handler are bound first because every later step uses the activity. Views
        // must be found before the RecyclerViews and listeners are set up on them.
        this.activity = activity;
        this.handler = handler;
        findViews();
        loadAnimations();
        initRecyclerViews();
        setClickListeners();
        setHeaderListeners();
    }

    public void showChannelName(String chName) {
        // Null or empty names are ignored. Otherwise the tip is shown and any pending message 3 is
        // replaced by one due in 3000 ms, so repeated calls push the deadline back.
        if(chName != null && !"".equals(chName)){
            channelTipsView.setChannelName(chName);
            channelTipsView.setVisibility(View.VISIBLE);
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3,3000);
        }
    }

    public void setProgramInfo(String title, String time, String date) {
        programTitle.setText(title);
        programTime.setText(time);
        programDate.setText(date);
    }

    public void setTagLayoutVisible(boolean visible) {
        if (visible) {
            // isTagLayoutVisible reads recyclerLayout, the playbill panel, so the slide animations
            // play only when the panel actually changes state and repeated calls do not replay
            // them.
            if (!isTagLayoutVisible()) {
                channelLayout.startAnimation(translateLeft);
                tagRecyclerGroup.startAnimation(translateLeftIn);
                recyclerLayout.startAnimation(translateRightOut);
                // recyclerLayout must be visible before setNoPlaybillVisible, which has no effect
                // while it is hidden; lookBackMode then chooses the no-playbill text or the list.
                recyclerLayout.setVisibility(View.VISIBLE);
                setNoPlaybillVisible(lookBackMode);
                tagRecyclerGroup.setVisibility(View.GONE);
            }
        } else {
            if (isTagLayoutVisible()) {
                channelLayout.startAnimation(translateRight);
                tagRecyclerGroup.startAnimation(translateLeftOut);
                recyclerLayout.startAnimation(translateRightIn);
                // The panel is hidden before setNoPlaybillVisible, so that call leaves the
                // playbill views as they were.
                recyclerLayout.setVisibility(View.GONE);
                setNoPlaybillVisible(lookBackMode);
                tagRecyclerGroup.setVisibility(View.VISIBLE);
            }
        }
        // Runs on every call, even when nothing changed: an open panel shows only the left arrow,
        // and a closed one only the right arrow.
        setArrowsVisible(visible);
    }

    public Animation getShakeLeft() {
        return shakeLeft;
    }

    public void setFocusedIndex(int ix) {
        this.focusedIndex = ix;
    }

    public void setLiveLayoutVisible(boolean visible) {
        if (visible) {
            liveLayout.setVisibility(View.VISIBLE);
            // Any pending message 1 is replaced by one due in 5 seconds; hiding the layout does
            // not cancel a pending one.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 5*1000);
        } else {
            liveLayout.setVisibility(View.GONE);
        }
    }

    public Animation getShakeRight() {
        return shakeRight;
    }

    public void setPlayIconResource(int resource) {
        // Once the icon is visible, showLoading does nothing until setPlayIconVisible(false) hides
        // it again.
        hideLoading();
        playIcon.setVisibility(View.VISIBLE);
        playIcon.setBackgroundResource(resource);
    }

    public void setLockIconVisible(boolean visible) {
        if (visible) {
            lockIcon.setVisibility(View.VISIBLE);
            // The lock and unlock icons share message 12, so showing either one restarts a single
            // 3-second timer.
            handler.removeMessages(12);
            handler.sendEmptyMessageDelayed(12,3*1000);
        } else {
            lockIcon.setVisibility(View.GONE);
        }
    }

    public Animation getShakeUp() {
        return shakeUp;
    }

    public void handleChannelKey(int keyCode) {
        // UP jumps to the group's last channel (count - 1) and DOWN to the first; any other key
        // keeps currentPosition. With a count of 5, UP gives 4; with a count of 0 it gives -1.
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
            currentPosition = activity.channelManager.getChannelCount(currentGroup)-1;
        }else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
            currentPosition = 0;
        }
        Logger.debug("MainViewHolder","channel list request focus & position is "+currentPosition);
        // Scrolls only when the target row is not laid out, then always posts message 8 with the
        // position in arg1.
        if(channelRecycler.getLayoutManager().findViewByPosition(currentPosition) == null){
            channelRecycler.scrollToPosition(currentPosition);
        }

        Message msg = handler.obtainMessage(8);
        msg.arg1 = currentPosition;
        handler.sendMessage(msg);
        // In a live group the playbill panel reopens while the tag list is showing.
        if(ChannelManager.getInstance().isLiveGroup(currentGroup) && isTagListVisible()){
            setTagLayoutVisible(true);
        }
    }

    public void setUnlockIconVisible(boolean visible) {
        if (visible) {
            unlockIcon.setVisibility(View.VISIBLE);
            handler.removeMessages(12);
            handler.sendEmptyMessageDelayed(12,3*1000);
        } else {
            unlockIcon.setVisibility(View.GONE);
        }
    }

    public Animation getShakeDown() {
        return shakeDown;
    }

    public void setArrowsVisible(boolean visible) {
        // Exactly one arrow is visible after each call.
        if (visible) {
            arrowLeft.setVisibility(View.VISIBLE);
            arrowRight.setVisibility(View.GONE);
        } else {
            arrowLeft.setVisibility(View.GONE);
            arrowRight.setVisibility(View.VISIBLE);
        }
    }

    public void onFavoriteMoved(int ix) {
        // Acts only while the live layout shows the favourites group.
        if (isLiveLayoutVisible() && ChannelManager.getInstance().isFavoriteGroup(currentGroup)) {
            // current channel is of FAV group
            channelAdapter.moveFocus(ix);
            activity.channelIndex = 0;
            // The updates match moving entry ix to index 0. If the current entry is the one moved
            // it becomes 0, entries before ix move one place later, and entries after ix stay. For
            // example, with ix 3: position 3 becomes 0, 1 becomes 2, and 5 stays 5.
            if (currentPosition == ix) {
                currentPosition = 0;
            } else if (currentPosition < ix) {
                currentPosition++;
            }
        }
    }

    public void setLookBackMode(boolean b) {
        this.lookBackMode = b;
    }

    public boolean isTagListVisible() {
        // This checks the tag list group. isTagLayoutVisible() checks recyclerLayout instead.
        return tagRecyclerGroup.getVisibility() == View.VISIBLE;
    }

    public void showLoading() {
        // The loading views appear only while the play icon is GONE, so a visible play icon keeps
        // them hidden.
        if (playIcon.getVisibility() == View.GONE) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setNoPlaybillVisible(boolean visible) {
        // Has effect only while recyclerLayout is visible; true shows the no-playbill text in
        // place of the list, and false does the reverse.
        if (isTagLayoutVisible()) {
            if (visible) {
                noPlaybillText.setVisibility(View.VISIBLE);
                playbillRecycler.setVisibility(View.GONE);
            } else {
                noPlaybillText.setVisibility(View.GONE);
                playbillRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideLoading() {
        loadingProgressBar.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    public void setLookBackTipsVisible(boolean b) {
        if(b){
            lookBackTips.setVisibility(View.VISIBLE);
        }else {
            lookBackTips.setVisibility(View.GONE);
        }

    }

    public void hideChannelTips() {
        channelTipsView.setVisibility(View.GONE);
    }

    public void setProgramInfoVisible(boolean visible) {
        if(visible){
            seekBar.setVisibility(View.VISIBLE);
            programTitle.setVisibility(View.VISIBLE);
            programTime.setVisibility(View.VISIBLE);
            programDate.setVisibility(View.VISIBLE);
            // Showing program info also hides the loading views; hiding the info leaves them as
            // they are.
            hideLoading();
        }else {
            seekBar.setVisibility(View.GONE);
            programTitle.setVisibility(View.GONE);
            programTime.setVisibility(View.GONE);
            programDate.setVisibility(View.GONE);
        }
    }

    public void setPlayIconVisible(boolean b) {
        if(b){
            playIcon.setVisibility(View.VISIBLE);
        }else {
            playIcon.setVisibility(View.GONE);
        }
    }

    public boolean isLive() {
        return !lookBackMode;
    }

    public int getSeekBarVisibility(){
        return seekBar.getVisibility();
    }

    public void setMenuLayoutVisible(boolean visible) {
        if(visible){
            menuLayout.setVisibility(View.VISIBLE);
            // Any pending message 2 is replaced by one due in 5 seconds; hiding the menu does not
            // cancel a pending one.
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2,5*1000);
        }else {
            menuLayout.setVisibility(View.GONE);
        }
    }

    public int getLoadingVisibility() {
        return loadingProgressBar.getVisibility();
    }

    public void setNoChannelVisible(boolean visible) {
        if(visible){
            noChannelText.setVisibility(View.VISIBLE);
        }else {
            noChannelText.setVisibility(View.GONE);
        }
    }

    public boolean isTagLayoutVisible() {
        // Checks the playbill panel that setTagLayoutVisible toggles, not the tag list.
        return recyclerLayout.getVisibility() == View.VISIBLE;
    }

    public PlaySeekBar getSeekBar() {
        return seekBar;
    }
    public ImageView getLockIcon() {
        return lockIcon;
    }
    public ImageView getUnlockIcon() {
        return unlockIcon;
    }

    public int getLiveLayoutVisibility() {
        return liveLayout.getVisibility();
    }
    public boolean isLiveLayoutVisible() {
        return liveLayout.getVisibility() == View.VISIBLE;
    }

    public RecyclerView getTagRecycler() {
        return tagRecycler;
    }

    public RecyclerView getChannelRecycler() {
        return channelRecycler;
    }

    public ListView getMenuListView() {
        return menuListView;
    }

    public ListView getSubMenuListView() {
        return subMenuListView;
    }

    public FrameLayout getVideoHolder() {
        return videoHolder;
    }

    public int getMenuLayoutVisibility() {
        return menuLayout.getVisibility();
    }
    public boolean isMenuLayoutVisible() {
        return menuLayout.getVisibility() == View.VISIBLE;
    }

    public RecyclerView getPlaybillRecycler() {
        return playbillRecycler;
    }
}
