package com.zalralor.devpackage.music;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.BaseDetailMvpActivity;
import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.framework.BaseMvpView;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.models.DataRow;

import net.manageapps.app_122684.R;

import java.util.Collections;

/**
 * One track: the header from the music detail feed, the action panel, a comments tab and a play
 * button. Opened with the guid, artist and song extras, as the media notification sends them.
 */
public class MusicDetailActivity extends BaseDetailMvpActivity<BaseMvpView, BaseMvpPresenter<BaseMvpView>> {

    private DataRow track;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_detail);
        itemId = getIntent().getStringExtra("guid");
        commentType = getController();
        // The listeners must exist before initAppBar hands them to the action buttons.
        init();
        initAppBar(true);
        // The extras fill the header until the feed answers.
        showHeader(getIntent().getStringExtra("song"), getIntent().getStringExtra("artist"), null);
        initTabs();
        findViewById(R.id.play_track_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATrackingHelper.trackPlayTrack();
                MediaPlayerHelper.getInstance().play(Collections.singletonList(track), 0);
            }
        });
        getDetail();
    }

    @Override
    public String getController() {
        return "MusicViewController";
    }

    @Override
    protected void getDetail() {
        DataAccess.newInstance().getFreshData(ConfigManager.get().getMusicDetailUrl(itemId), AppSections.MUSIC_DETAIL,
                new OnDataReadyAdapter() {
                    @Override
                    public void onDataReady(Object model, String feedType, Object id) {
                        // An answer after the screen is gone (back, a rotation) changes nothing.
                        if (isDestroyed()) {
                            return;
                        }
                        track = ((AbstractDataRowModel) model).getData().get(0);
                        showHeader(track.getValue(R.string.K_TITLE), track.getValue(R.string.K_ARTIST),
                                track.getValue(R.string.K_DESCRIPTION));
                        imageUrl = UrlUtils.getDetailImageUrl(track);
                        Glide.with(MusicDetailActivity.this).load(UrlUtils.getListImageUrl(track))
                                .placeholder(Utils.getPlaceholderId()).into(thumbnailIV);
                        setBlurredHeaderImage(imageUrl);
                        // Playable once the row with its stream is here.
                        findViewById(R.id.play_track_button).setVisibility(View.VISIBLE);
                    }
                }, null);
    }

    /**
     * The song also becomes the activity's title, which the share text names.
     */
    private void showHeader(String song, String artist, String info) {
        title = song;
        setTitle(song);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(song);
        titleTV.setText(song);
        descriptionTV.setText(artist);
        additionalInfoTV.setText(info);
    }

    /**
     * Each tab gets a custom view, whose selected state the comment button sets.
     */
    private void initTabs() {
        viewPager = findViewById(R.id.pager);
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new CommentsListFragment(), getString(R.string.comments).toUpperCase());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TextView tabView = new TextView(this);
            tabView.setText(adapter.getPageTitle(i));
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextColor(ThemeManager.FACTORY.newTextColorStates(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
            tabLayout.getTabAt(i).setCustomView(tabView);
        }
    }
}
