/*
 * Abstract base activity for item detail screens built on the MVP base activity. It styles and
 * wires a collapsing app bar header: theme colors, a thumbnail that opens a photo viewer, a
 * backdrop that turns opaque as the bar collapses, and an optional blurred header image. It also
 * fills an action panel with share, favorite, like and comment buttons whose click listeners are
 * created lazily. Subclasses supply getController and set itemId, imageUrl, title and viewPager,
 * then call initAppBar once the layout is inflated and toolbar is bound. Like and comment results
 * come back through onLikedSuccess, updateCommentsCount and onCommentPostedSuccessfully.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;
import com.zalralor.views.ToolbarView;

import net.manageapps.app_122684.R;

import java.util.ArrayList;

public abstract class BaseDetailMvpActivity<V extends BaseMvpView,
        P extends BaseMvpPresenter<V>> extends BaseMvpActivity<V, P>
        implements OnUserActionLiked, OnUserActionCommentPost {

    /**
     * Alpha given to the loaded blurred header drawable in setBlurredHeaderImage.
     */
    public static final int ALPHA = 80;
    /**
     * Alpha, out of 255, that replaces the theme color's own alpha on the collapsing toolbar
     * background.
     */
    public static final int BG_ALPHA = 153;
    /**
     * Blur radius passed to GraphicsHelper.blur for the header image.
     */
    public static final int BLUR_RADIUS = 5;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnLikeClickListener likeClickListener;
    protected OnShareClickListener shareClickListener;

    protected PreferenceManager prefMan;
    protected ConfigManager confMan;

    @BindView( R.id.toolbar_view )
    protected ToolbarView toolbar;
    protected AppBarLayout appBarLayout;

    protected CollapsingToolbarLayout collapsingToolBar;
    protected RelativeLayout itemDataLayout;
    protected ImageView thumbnailIV;

    protected TextView titleTV, descriptionTV, additionalInfoTV;
    protected View buyButton;

    protected ActionPanel actionPanel;
    protected ActionButton actionShare, actionFavorite, actionLike, actionComment;

    protected LinearLayout linearLayout;
    protected ViewPager viewPager;
    protected TabLayout tabLayout;

    protected String commentType, guid, itemId, imageUrl, title;
    /**
     * Set while the hidden title is shown in the collapsed state, so the fade-in animation starts
     * only once per collapse instead of on every offset event.
     */
    private boolean isToolbarTextAppearing;


    /**
     * Reads imageUrl and title at click time, so values set after initAppBar are still the ones
     * passed to PhotoViewActivity.
     */
    private View.OnClickListener showPhotoClickListener = new View.OnClickListener() {

        @Override
        public void onClick( View v ) {
            Intent intent = new Intent( App.get(), PhotoViewActivity.class );
            intent.putExtra( "thumbnail",
                    BaseDetailMvpActivity.this.imageUrl );
            intent.putExtra( "id", "" );
            intent.putExtra( "title", BaseDetailMvpActivity.this.title );
            startActivity( intent );
        }
    };

    /**
     * Fills prefMan and confMan from their singletons; onStart reads prefMan, so this must have
     * run before, which happens through setUpActionPanel.
     */
    protected void initConfigManager() {
        prefMan = PreferenceManager.get();
        confMan = ConfigManager.get();
        if( confMan == null ) {
            confMan = ConfigManager.get();
        }
    }

    /**
     * Finds the header views, colors them from the theme and then installs the collapse effects
     * and the action panel. The thumbnail, text views and action panel are optional and skipped
     * when the layout lacks them. The collapsing toolbar, app bar, fading backdrop and toolbar
     * title are dereferenced without checks, so the layout must contain them.
     */
    protected void initAppBar( boolean needToShowTitle ) {

        tabLayout = findViewById( R.id.tabs );

        appBarLayout = findViewById( R.id.appbar );
        collapsingToolBar = findViewById( R.id.collapsing_toolbar );
        // Keeps the theme's red, green and blue but forces alpha to BG_ALPHA, so the bar
        // background is partly transparent whatever alpha the theme color has.
        int backColor = ThemeManager.get()
                .getColor( R.string.K_NAVIGATION_BAR_BG_COLOR );
        collapsingToolBar.setBackgroundColor( Color.argb( BG_ALPHA, Color.red( backColor ),
                Color.green( backColor ), Color.blue( backColor ) ) );

        itemDataLayout = findViewById( R.id.item_data_layout );

        thumbnailIV = findViewById( R.id.thumbnail_iv );
        if( thumbnailIV != null )
            thumbnailIV.setOnClickListener( showPhotoClickListener );

        titleTV = findViewById( R.id.news_title );
        descriptionTV = findViewById( R.id.news_date );
        additionalInfoTV = findViewById( R.id.add_info );

        if( titleTV != null ) {
            int headerTextColor = ThemeManager.get()
                    .getColor( R.string.K_HEADER_TITLE_COLOR );
            titleTV.setTextColor( headerTextColor );
            int accentTextColor = ThemeManager.get()
                    .getColor( R.string.K_ACCENT_TEXT_COLOR );
            titleTV.setLinkTextColor( accentTextColor );
        }
        if( descriptionTV != null )
            descriptionTV.setTextColor( ThemeManager.get()
                    .getColor( R.string.K_HEADER_SUBTITLE_COLOR ) );
        if( additionalInfoTV != null )
            additionalInfoTV.setTextColor( ThemeManager.get()
                    .getColor( R.string.K_HEADER_SUBTITLE_COLOR ) );

        linearLayout = findViewById( R.id.linear_layout );

        // Must follow the lookups above, because the collapse effects use collapsingToolBar,
        // appBarLayout and toolbar.
        initCollapsingEffects( needToShowTitle );

        initActionPanel();
    }


    @Override
    public void onCommentPostedSuccessfully( String currentMessages ) {
        ViewPager viewPager = getViewPager();
        if( viewPager == null
                || viewPager.getAdapter() == null
                || !( viewPager.getAdapter() instanceof TabPagerAdapter ) ) {
            return;
        }

        String title = getString( R.string.comments ).toUpperCase();
        TabPagerAdapter tabPagerAdapter = ( TabPagerAdapter ) viewPager.getAdapter();
        Fragment fragmentByTitle = tabPagerAdapter.getFragmentByTitle( title );

        if( fragmentByTitle != null && fragmentByTitle instanceof CommentsListFragment ) {
            CommentsListFragment commentsListFragment = ( CommentsListFragment )
                    fragmentByTitle;
            commentsListFragment.getComments( true, false );
        }
    }

    /**
     * Buttons are built only when the layout has an action panel. They receive whatever listener
     * objects exist at this moment, so init should run before initAppBar. A listener created later
     * in onStart is not handed to buttons that already exist.
     */
    protected void initActionPanel() {
        actionPanel = findViewById( R.id.action_panel );
        if( actionPanel != null ) {
            initGeneralButtons();
            setUpActionPanel();
        }
    }

    /**
     * Button order is share, favorite, like, comment, with share and comment dropped when their
     * features are off in ConfigManager. For example, with sharing off and comments on, the panel
     * gets favorite, like and comment.
     */
    protected void setUpActionPanel() {
        // Needed here because confMan is read just below and may not be set yet.
        initConfigManager();
        ArrayList< ActionButton > actionButtons = new ArrayList<>();
        if( confMan.isSharingFeatureEnabled() )
            actionButtons.add( actionShare );
        actionButtons.add( actionFavorite );
        actionButtons.add( actionLike );
        if( confMan.isCommentFeatureEnabled() )
            actionButtons.add( actionComment );

        actionPanel.setUpActionButtons(
                actionButtons.toArray( new ActionButton[ 0 ] ) );
    }

    protected void initGeneralButtons() {
        actionShare = actionPanel.createDefaultActionButton(
                ActionButton.Type.SHARE, shareClickListener );

        actionFavorite = actionPanel.createDefaultActionButton(
                ActionButton.Type.FAVORITE, favoriteClickListener );
        actionLike = actionPanel.createDefaultActionButton(
                ActionButton.Type.LIKE, likeClickListener );
        // The comment button has its own handler: it tracks the event, switches to the comments
        // tab and opens the keyboard in the comments fragment.
        actionComment = actionPanel.createDefaultActionButton(
                ActionButton.Type.COMMENT, new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        GATrackingHelper.trackComment(
                                GATrackingHelper.getDetailScreenByController(
                                        getController() ) );

                        ViewPager viewPager = getViewPager();
                        if( viewPager == null
                                || viewPager.getAdapter() == null
                                || !( viewPager.getAdapter() instanceof TabPagerAdapter ) ) {
                            return;
                        }

                        String title = getString( R.string.comments ).toUpperCase();
                        TabPagerAdapter tabPagerAdapter = ( TabPagerAdapter ) viewPager.getAdapter();
                        int positionByTitle = tabPagerAdapter.getPositionByTitle( title );
                        // The pager has no comments tab, so the click does nothing beyond
                        // tracking.
                        if( positionByTitle == -1 )
                            return;
                        // Every tab must have a custom view, since getCustomView is dereferenced
                        // directly. Only the comments tab's view is marked selected.
                        for( int i = 0; i < tabLayout.getTabCount(); i++ ) {
                            TabLayout.Tab tab = tabLayout.getTabAt( i );
                            tab.getCustomView().setSelected( i ==
                                    positionByTitle );
                        }
                        // Both the tab and the pager are moved, so the tab strip and the visible
                        // page agree at once.
                        tabLayout.getTabAt( positionByTitle ).select();
                        viewPager.setCurrentItem( positionByTitle );

                        Fragment fragmentByTitle = tabPagerAdapter.getFragmentByTitle( title );

                        if( fragmentByTitle != null && fragmentByTitle instanceof
                                CommentsListFragment ) {
                            CommentsListFragment commentsListFragment = ( CommentsListFragment )
                                    fragmentByTitle;
                            commentsListFragment.showKeyboard();
                        }
                    }
                } );
    }

    /**
     * Replaces the layout's scrims with the fading backdrop, whose alpha follows the app bar
     * offset. The listener below switches the toolbar between a transparent, expanded style and a
     * themed, collapsed style.
     */
    private void initCollapsingEffects( final boolean needToShowTitle ) {

        // The built-in scrims are removed so that only the fading backdrop changes the header
        // color.
        collapsingToolBar.setContentScrim( null );
        collapsingToolBar.setStatusBarScrim( null );

        final View fadingBackdrop = collapsingToolBar.findViewById( R.id.fading_backdrop );
        // This ColorDrawable is the background whose alpha the offset listener changes.
        fadingBackdrop.setBackgroundColor(
                ThemeManager.get().getColor( R.string.K_NAVIGATION_BAR_BG_COLOR ) );

        // toolbar must already be bound, or this lookup fails.
        final TextView toolbarTitle = toolbar.findViewById( R.id.toolbar_title );
        if( needToShowTitle ) {
            toolbarTitle.setTextColor( ThemeManager.get()
                    .getColor( R.string.K_ACTION_PANEL_ICON_COLOR ) );
        } else {
            toolbarTitle.setAlpha( 0 );
        }
        toolbar.setBg( new ColorDrawable( Color.TRANSPARENT ) );
        toolbar.setIconsColor( ThemeManager.get()
                .getColor( R.string.K_ACTION_PANEL_ICON_COLOR ) );
        toolbarTitle.setTextColor( ThemeManager.get()
                .getColor( R.string.K_NAVIGATION_BAR_TITLE_COLOR ) );

        appBarLayout.addOnOffsetChangedListener( new AppBarLayout.OnOffsetChangedListener() {

            // True while the collapsed style is applied, so the expanded style is restored once
            // when leaving the collapsed state, not on every offset event.
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged( AppBarLayout appBarLayout, int verticalOffset ) {
                int toolbarHeight = toolbar.getMeasuredHeight();
                float headerHeight =
                        appBarLayout.getMeasuredHeight() - toolbarHeight;

                // The offset runs from 0 (expanded) down to minus the scroll range. For example,
                // with an app bar of 600 and a toolbar of 100, the height is 500. At an offset of
                // -250 the ratio is 0.5, and the alpha is 255 - round(127.5) = 127.
                float abOffset = verticalOffset + headerHeight;
                float headerHeightPercent = abOffset / headerHeight;
                float percentOfAlpha = headerHeightPercent * 255;

                // At offset 0 the ratio is 1 and the alpha is 0, so the backdrop is invisible. At
                // offset -500 in the comment's example the ratio is 0 and the alpha is 255, fully
                // opaque.
                fadingBackdrop.getBackground().setAlpha(
                        255 - Math.round( percentOfAlpha ) );
                fadingBackdrop.setVisibility( View.VISIBLE );

                scrollRange = appBarLayout.getTotalScrollRange();
                // True only when fully collapsed, since the offset then equals minus the total
                // scroll range.
                if( scrollRange + verticalOffset == 0 ) {
                    // A title that was always visible is only recolored. A hidden title fades in
                    // over 500 ms, started only on the first collapsed event.
                    if( needToShowTitle ) {
                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor( ThemeManager.get()
                                .getColor( R.string.K_NAVIGATION_BAR_TITLE_COLOR ) );
                    } else {
                        if( !isToolbarTextAppearing ) {
                            toolbarTitle.animate().alpha( 1 ).setDuration( 500 );
                        }
                        isToolbarTextAppearing = true;
                    }
                    toolbar.setIconsColor( ThemeManager.get()
                            .getColor( R.string.K_NAVIGATION_BAR_ICON_COLOR ) );
                    toolbar.setBg(
                            ThemeManager.FACTORY.newActionBarBackground( false ) );
                    isShow = true;
                } else if( isShow ) {
                    isToolbarTextAppearing = false;
                    if( needToShowTitle ) {
                        toolbarTitle.setTextColor( ThemeManager.get()
                                .getColor( R.string.K_ACTION_PANEL_ICON_COLOR ) );
                    } else {
                        toolbarTitle.animate().alpha( 0 ).setDuration( 250 );
                    }
                    toolbar.setIconsColor( ThemeManager.get()
                            .getColor( R.string.K_ACTION_PANEL_ICON_COLOR ) );
                    toolbar.setBg( new ColorDrawable( Color.TRANSPARENT ) );
                    isShow = false;
                }
            }
        } );
    }


    @Override
    protected void onStart() {
        super.onStart();
        initListeners();

        // The key joins controller and item id with underscores; controller "news" and id "42"
        // give "favortie_news_42". It must match the key the favorite state is saved under.
        String favoriteKey = Strings.build( "favortie", "_", getController(), "_", getGuid() );

        if( actionFavorite != null )
            actionFavorite.setSelected( prefMan.getBoolean( favoriteKey ) );

        likeClickListener.getLikesCount();
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Request code 140 is passed to TwitterHelper. Every other result is queued on
        // ActivityResultBus as an ActivityResultEvent.
        switch( requestCode ) {
            case 140:
                TwitterHelper.proceedTwitterOperation( requestCode, resultCode, data );
                break;
            default:
                ActivityResultBus.getInstance()
                        .postQueue( new ActivityResultEvent(
                                requestCode, resultCode, data ) );
        }
    }

    /**
     * Identifies the item's content type. It is used for tracking, the favorite preference key and
     * the favorite and like listeners.
     */
    public abstract String getController();

    protected void getDetail() {
        // do nothing
    }

    protected String getShareType() {
        return "app";
    }

    public int getItemType() {
        return 0;
    }

    /**
     * Returns itemId. That id is used for the favorite key and for the share, favorite and like
     * listeners.
     */
    public String getGuid() {
        return itemId;
    }

    public String getCommentType() {
        return commentType;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Shrinks the app bar by the tab strip height, then hides the strip; a 600 px bar with 48 px
     * tabs becomes 552 px. Both heights must be fixed pixel values in the layout params for this
     * subtraction to hold.
     */
    protected void hideTabLayout() {
        int tabsHeight = tabLayout.getLayoutParams().height;
        int appBarHeight = appBarLayout.getLayoutParams().height;
        appBarLayout.setLayoutParams( new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                appBarHeight - tabsHeight ) );
        tabLayout.setVisibility( View.GONE );
    }

    protected void showGradient() {
        findViewById( R.id.gradient_layout ).setVisibility( View.VISIBLE );
    }

    /**
     * Waits for the app bar's first layout, then loads url through Glide. The image is blurred to
     * the device width and the header height without the tabs, and set as the app bar background
     * at ALPHA. Nothing is loaded if the view tree observer is no longer alive.
     */
    protected void setBlurredHeaderImage( final String url ) {
        final ViewTreeObserver vto = appBarLayout.getViewTreeObserver();
        if( vto.isAlive() ) {
            vto.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed at once so the image is loaded only on the first layout
                            // pass, not on every later one.
                            appBarLayout.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener( this );

                            int appBarHeight = appBarLayout.getLayoutParams().height;
                            // A single tab or none counts as no tab strip. A 600 px bar with three
                            // 48 px tabs gives a drawable height of 552; with one tab it gives
                            // 600.
                            int tabsHeight = tabLayout.getTabCount() <= 1 ?
                                    0 : tabLayout.getLayoutParams().height;
                            final int drawableHeight = appBarHeight - tabsHeight;

                            // Memory caching is skipped and only the transformed result goes to
                            // disk, keyed by getId below.
                            Glide.with( App.get() ).load( url )
                                    .centerCrop().skipMemoryCache( true )
                                    .diskCacheStrategy( DiskCacheStrategy.RESULT )
                                    .bitmapTransform(
                                            new BitmapTransformation( App.get() ) {
                                                @Override
                                                protected Bitmap transform(
                                                        BitmapPool pool,
                                                        Bitmap toTransform,
                                                        int outWidth,
                                                        int outHeight ) {
                                                    return GraphicsHelper.blur( App.get(),
                                                            toTransform, BLUR_RADIUS,
                                                            Utils.getDeviceWidth(),
                                                            drawableHeight,
                                                            0, tabsHeight );
                                                }

                                                @Override
                                                public String getId() {
                                                    // The url serves as the transformation's cache id,
                                                    // so each image's blurred result is stored apart.
                                                    return url;
                                                }
                                            } )
                                    .into( new SimpleTarget< GlideDrawable >() {

                                        @Override
                                        public void onResourceReady(
                                                GlideDrawable resource,
                                                GlideAnimation< ? super GlideDrawable >
                                                        glideAnimation ) {
                                            resource.setAlpha( ALPHA );
                                            appBarLayout.setBackground( resource );
                                        }
                                    } );
                        }
                    } );
        }
    }

    public void expandAppbarLayout( boolean needToExpand ) {
        appBarLayout.setExpanded( needToExpand, true );
    }

    protected void init() {
        // Creates the action listeners ahead of initAppBar so the panel buttons receive them.
        initListeners();
    }

    @Override
    public void onLikedSuccess( int count, boolean liked ) {
        if( actionLike != null ) {
            actionLike.setCounterValue( count + "" );
            actionLike.setSelected( liked );
            actionLike.setCounterVisible( count > 0 );
        }
    }

    /**
     * Each listener is created once, as the null checks keep later onStart calls from replacing
     * it. getGuid is read at creation time, so itemId must be set before the first call.
     */
    private void initListeners() {
        if( shareClickListener == null ) {
            GAScreen detailScreen =
                    GATrackingHelper.getDetailScreenByController( getController() );
            shareClickListener = new OnShareClickListener(
                    this, getGuid(), getShareType(), detailScreen );
        }
        if( favoriteClickListener == null ) {
            favoriteClickListener = new OnFavoriteClickListener(
                    this, getGuid(), getController(), new OnUserActionFavorite() {

                @Override
                public void onFavoriteSuccess( boolean isFav ) {
                    // actionFavorite must exist when the result arrives, because it is
                    // dereferenced without a check.
                    actionFavorite.setSelected( isFav );
                }
            } );
        }
        if( likeClickListener == null ) {
            likeClickListener = new OnLikeClickListener(
                    this, getGuid(), getController(), this );
        }
    }

    /**
     * Shows the comment count on the comment button and hides the counter at 0; this does nothing
     * when there is no action panel.
     */
    public void updateCommentsCount( int count ) {
        if( actionComment != null ) {
            actionComment.setCounterValue( count + "" );
            actionComment.setCounterVisible( count > 0 );
        }
    }
}
