/*
 * Home screen that shows a banner, a footer image, search and info icons, and a set of tour cards,
 * each card filled from the tab record whose title matches one of the theme constants. onCreate
 * creates DAB and DABLL, sets the layout, binds views and handlers through UIHelper, then calls
 * _configureUI. _configureUI loads images through DAB.instance and fills every card through
 * _configureTourView, using records from App.instanceApp.getTabByTitle. onPostDatabaseReady runs
 * _configureUI again, giving the cards a second pass. A click on a card or icon passes the same
 * title to goTab, which refuses while DAB.instance is not ready and otherwise builds an
 * AbstractTab from the record and starts its activity. PostHelper is registered in onCreate and
 * released in onDestroy.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import org.jsonx.JSONObject;

public class ActivityRTHome extends AbstractProviderActivity
{
    static public String TAB_ID="RTHomeTab";
    /**
     * Each theme title is used in three ways: as the key for App.instanceApp.getTabByTitle when a
     * card is filled, as the text put in that card's title view, and as the key goTab uses on
     * click. Renaming one keeps card and destination in step, but breaks both if no tab record has
     * that exact title.
     */
    static public String THEME_BREWS="Barrels, Brews & Ciders";
    static public String THEME_BOOTS="Boots & Bikes";
    static public String THEME_TOWN="Town & Country";
    static public String THEME_ADVENTURE="Adventure Seekers";

    /**
     * The "More" titles back the smaller cards, which have only a title view and a button, so they
     * are configured through the two-argument _configureTourView.
     */
    static public String THEME_MORE_BREWS="More Barrels, Brews & Ciders";
    static public String THEME_MORE_BOOTS="More Boots & Bikes";
    static public String THEME_MORE_TOWN="More Town & Country";
    static public String THEME_MORE_ADVENTURE="More Adventure Seekers";

    /**
     * The events and detours cards are configured like the four main themes, with thumbnail, title
     * and summary.
     */
    static public String THEME_DETOURS="Detours";
    static public String THEME_EVENTS="Featured Festivals";

    static public String REGION_DUR= "Durham";
    static public String REGION_HOH= "Humber Headwaters";
    static public String REGION_YRK= "York";

    /**
     * Banner and footer images are loaded from the "media" image set in _configureUI, and each is
     * null-checked there before use.
     */
    public ImageView              uiBannerImageView;
    public ImageView              uiFooterImageView;

    /**
     * Each card group holds a title, a summary, a thumbnail and an ImageButton; the click handler
     * in this class carries the button field's name plus "_onClick", for example
     * uiBootsImageButton_onClick.
     */
    public TextView               uiBootsTitleTextView;
    public TextView               uiBootsSummaryTextView;
    public ImageView              uiBootsThumbImage;
    public ImageButton            uiBootsImageButton;

    public TextView               uiBrewsTitleTextView;
    public TextView               uiBrewsSummaryTextView;
    public ImageView              uiBrewsThumbImage;
    public ImageButton            uiBrewsImageButton;

    /**
     * The Outdoor views show the THEME_ADVENTURE record, so for this card the field names and the
     * theme name differ.
     */
    public TextView               uiOutdoorTitleTextView;
    public TextView               uiOutdoorSummaryTextView;
    public ImageView              uiOutdoorThumbImage;
    public ImageButton            uiOutdoorImageButton;

    public TextView               uiTownTitleTextView;
    public TextView               uiTownSummaryTextView;
    public ImageView              uiTownThumbImage;
    public ImageButton            uiTownImageButton;

    /**
     * "More" groups have no thumbnail or summary views, only a title and a button.
     */
    public TextView               uiMoreBootsTitleTextView;
    public ImageButton            uiMoreBootsImageButton;

    public TextView               uiMoreBrewsTitleTextView;
    public ImageButton            uiMoreBrewsImageButton;

    public TextView               uiMoreOutdoorTitleTextView;
    public ImageButton            uiMoreOutdoorImageButton;

    public TextView               uiMoreTownTitleTextView;
    public ImageButton            uiMoreTownImageButton;

    public TextView               uiEventsTitleTextView;
    public TextView               uiEventsSummaryTextView;
    public ImageView              uiEventsThumbImage;
    public ImageButton            uiEventsImageButton;

    public TextView               uiDetoursTitleTextView;
    public TextView               uiDetoursSummaryTextView;
    public ImageView              uiDetoursThumbImage;
    public ImageButton            uiDetoursImageButton;

    /**
     * These two buttons get their icons in _configureUI and open the tabs titled "Search" and
     * "About App" through goTab.
     */
    public ImageButton            uiSearchImageButton;
    public ImageButton            uiInfoImageButton;


    @Override
    public void onCreate(Bundle _bundle)
    {
        // Both are created first, before the layout is set and before _configureUI, which reads
        // DAB.instance and DAB.context.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        // The layout is set before super.onCreate and before UIHelper.bindViews, so the views
        // exist when they are bound.
        setContentView(R.layout.rt_activity_home);

        super.onCreate(_bundle);

        //  EXTRACT ANY PARAMETERS FROM INTENT.
        Intent mintent=getIntent();
        // Parameters carried by the launching intent go through the shared AbstractTab setup
        // before any view work.
        AbstractTab.commonActivityIntentSetup(this, mintent);

        //  BIND VIEWS, HOOK UP HANDLERS, CONFIGURE UI AND RESTORE STATE FROM BUNDLE
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        _configureUI();
        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);

        //  POST HELPER
		PostHelper.onCreate(this);
        // Recorded on each creation of the activity, which includes recreation after a
        // configuration change.
        DAB.analyticsTrackGeneral("Home");
    }

    //----------------------------------------------------------------------------------------------
    //  LIFECYCLE:  ON PAUSE
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onPause()
    {
		// The pause, resume and destroy overrides only add a debug log line around the default
		// behaviour. onDestroy also requests a garbage collection and releases PostHelper after
		// super.onDestroy.
		LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }


    //----------------------------------------------------------------------------------------------
    //  LIFECYCLE:  ON RESUME
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onResume()
    {
		LogHelper.debug(true, this, "onResume", "called");
        super.onResume();
    }

    //----------------------------------------------------------------------------------------------
    //  LIFECYCLE: ON DESTROY
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy()
    {
		LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
		PostHelper.onDestroy(this);
    }

    //----------------------------------------------------------------------------------------------
    //  LIFECYCLE: ON SAVE INSTANCE STATE
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onSaveInstanceState(Bundle _bundle)
    {
        super.onSaveInstanceState(_bundle);
        // The helper writes after the base class has saved its own state into the same bundle.
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }

    /**
     * Puts an image from the "media" set into a view, scaled to fit centred. A null view, a null
     * name or an image that cannot be loaded is logged as an error and leaves the view unchanged,
     * so callers need no checks of their own.
     */
    protected void load_image(ImageView _view, String _name)
    {
        if (_view==null) {
            LogHelper.error(true, this, "load_image: no view", "name=", _name);
            return;
        }
        if (_name==null) {
            LogHelper.error(true, this, "load_image: no name", "name=", _name);
            return;
        }

        // The loader's result is cast to Bitmap, and a null result is handled just below.
        Bitmap bitmap=(Bitmap) DAB.instance.loadImage("media", _name);
        if (bitmap==null) {
            LogHelper.error(true, this, "load_image: file not found", "name=", _name);
            return;
        }

        _view.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap));
        _view.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    //----------------------------------------------------------------------------------------------
    //  CONFIGURE TOUR VIEW
    //----------------------------------------------------------------------------------------------
    public void _configureTourView(String _title, TextView _titleTextView)
    {
        // Title-only form used by the "More" cards: thumbnail and summary are passed as null, so
        // only the title is set.
        _configureTourView(_title, null, _titleTextView, null);
    }

    /**
     * Fills one card from the tab record with the given title. If no record matches, the error is
     * logged and every view is left as it was, including the title. Otherwise the thumbnail,
     * summary and title are set independently. A null view skips its part, a missing image_path or
     * an image that fails to load keeps the previous drawable, and an empty or missing summary
     * keeps the previous text. For example, _configureTourView(THEME_EVENTS, thumb, title, null)
     * sets the thumbnail and title but never touches a summary.
     */
    public void _configureTourView(String _title, ImageView _thumbImageView, TextView _titleTextView, TextView _summaryTextView)
    {
        JSONObject tabd=App.instanceApp.getTabByTitle(_title);
        if (tabd==null) {
            LogHelper.error(true, this, "tab was not found", "_title=", _title);
            return;
        }

        //  IMAGE
        {
            String thumbImagePath=ItemJSON.getString(tabd, "image_path", null);
            if (_thumbImageView!=null && thumbImagePath!=null) {
                // The stored image_path is first resolved through getCurrentFile and then loaded
                // as a file path, unlike the banner images, which come from the "media" set by
                // name.
                Bitmap bitmap=(Bitmap) DAB.instance.loadImagePath(DAB.instance.getCurrentFile(thumbImagePath));
                if (bitmap!=null) 
                    _thumbImageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap));
            }
        }

        //  SUMMARY
        {
            String summary=ItemJSON.getString(tabd, "summary", null);
            if (StringHelper.isNotEmpty(summary) && _summaryTextView!=null) {
                // The summary typeface is created from an asset file on each call, and only when
                // there is summary text to show.
                Typeface typeface=Typeface.createFromAsset(DAB.context.getAssets(), "MuseoSansCond-300.otf");
                _summaryTextView.setTypeface(typeface);
                _summaryTextView.setText(summary);
            }
        }

        //  TITLE
        {
            if (_titleTextView!=null) {
                // The title gets a different asset typeface from the summary.
                Typeface typeface=Typeface.createFromAsset(DAB.context.getAssets(), "MuseoSans-900.otf");
                _titleTextView.setTypeface(typeface);
                // The displayed title is the lookup title itself, not a value read from the tab
                // record.
                _titleTextView.setText(_title);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //  CONFIGURE UI IF NEEDED
    //----------------------------------------------------------------------------------------------
    protected void _configureUI()
    {
        // BANNER IMAGE
        if (this.uiBannerImageView!=null) {
            // Banner, footer and the two icons are each loaded only when their view is bound, and
            // a missing image leaves the view as it is; the two icons are also scaled to fit
            // centred.
            Bitmap bitmap=(Bitmap) DAB.instance.loadImage("media", "top-banner@2x.png");
            if (bitmap!=null) {
                uiBannerImageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap));
            }
        }
        //  FOOTER IMAGE
        if (uiFooterImageView!=null) {
            Bitmap bitmap=(Bitmap) DAB.instance.loadImage("media", "Sponsors@2x.png");
            if (bitmap!=null) {
                uiFooterImageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap));
            }
        }

        if (this.uiSearchImageButton!=null) {
            Bitmap bitmap=(Bitmap) DAB.instance.loadImage("media", "icon-search-25@2x.png");
            if (bitmap!=null) {
                uiSearchImageButton.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap));
                uiSearchImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
        if (this.uiInfoImageButton!=null) {
            Bitmap bitmap=(Bitmap) DAB.instance.loadImage("media", "icon-info@2x.png");
            if (bitmap!=null) {
                uiInfoImageButton.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap));
                uiInfoImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }

        // Ten cards follow: six full cards with thumbnail, title and summary, and four "More"
        // cards with a title only. _configureTourView writes only when it finds the record and its
        // data, so running this again from onPostDatabaseReady fills cards that the first pass
        // missed and rewrites the rest from the current records.
        _configureTourView(THEME_BOOTS, uiBootsThumbImage, uiBootsTitleTextView, uiBootsSummaryTextView);
        _configureTourView(THEME_MORE_BOOTS, uiMoreBootsTitleTextView);
        _configureTourView(THEME_BREWS, uiBrewsThumbImage, uiBrewsTitleTextView, uiBrewsSummaryTextView);
        _configureTourView(THEME_MORE_BREWS, uiMoreBrewsTitleTextView);
        _configureTourView(THEME_ADVENTURE, uiOutdoorThumbImage, uiOutdoorTitleTextView, uiOutdoorSummaryTextView);
        _configureTourView(THEME_MORE_ADVENTURE, uiMoreOutdoorTitleTextView);
        _configureTourView(THEME_TOWN, uiTownThumbImage, uiTownTitleTextView, uiTownSummaryTextView);
        _configureTourView(THEME_MORE_TOWN, uiMoreTownTitleTextView);
        _configureTourView(THEME_EVENTS, uiEventsThumbImage, uiEventsTitleTextView, uiEventsSummaryTextView);
        _configureTourView(THEME_DETOURS, uiDetoursThumbImage, uiDetoursTitleTextView, uiDetoursSummaryTextView);
    }

    //----------------------------------------------------------------------------------------------
    //  ON POST DATABASE READY
    //----------------------------------------------------------------------------------------------
    public void onPostDatabaseReady(Intent _intent)
    {
		LogHelper.debug(true, this, "onPostDatabaseReady", "called");
        // Second pass over all images and cards; views whose record or image is still missing keep
        // what they had.
        _configureUI();
    }
    //----------------------------------------------------------------------------------------------
    //  GO TO TAB WITH THE GIVEN TITLE
    //----------------------------------------------------------------------------------------------
    private void goTab(String _title, String _theme, String _tab)
    {
        // Until DAB.instance reports ready, a click only shows a toast and does nothing else, so
        // the user has to tap again later.
        if (!DAB.instance.isReady()) {
            UIHelper.showMinorIssueToast(this, "Loading database \u2026 try again in a second");
            return;
        }

        // The destination is found by title alone, through the same getTabByTitle lookup that
        // fills the cards; if no tab can be created, a toast is shown instead.
        AbstractTab tab=AbstractTab.createTab(App.instanceApp.getTabByTitle(_title));
        if (tab==null) {
            UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
            return;
		}

        // The tab starts its own activity from this one.
        tab.startActivity(this);
    }

    //----------------------------------------------------------------------------------------------
    //  ON CLICK: BOOTS BUTTON AND IMAGE
    //----------------------------------------------------------------------------------------------
    public void uiBootsImageButton_onClick(ImageButton _this)
    {
		LogHelper.debug(true, this, "uiBootsImageButton_onClick");
        // The card opens the tab with the same title that filled it, so a card and its destination
        // stay matched.
        goTab(THEME_BOOTS, THEME_BOOTS, "ThemesNamedTab");
    }

    //----------------------------------------------------------------------------------------------
    //  ON CLICK: BREWS BUTTON AND IMAGE
    //----------------------------------------------------------------------------------------------
    public void uiBrewsImageButton_onClick(ImageButton _this)
    {
		LogHelper.debug(true, this, "uiBrewsImageButton_onClick");
        goTab(THEME_BREWS, THEME_BREWS, "ThemesNamedTab");
    }

    //----------------------------------------------------------------------------------------------
    //  ON CLICK: OUTDOOR BUTTON AND IMAGE
    //----------------------------------------------------------------------------------------------
    public void uiOutdoorImageButton_onClick(ImageButton _this)
    {
		LogHelper.debug(true, this, "uiOutdoorImageButton_onClick");
        // The Outdoor card opens the THEME_ADVENTURE tab, matching the record _configureTourView
        // used for it.
        goTab(THEME_ADVENTURE, THEME_ADVENTURE, "ThemesNamedTab");
    }

    //----------------------------------------------------------------------------------------------
    //  ON CLICK: TOWN BUTTON AND IMAGE
    //----------------------------------------------------------------------------------------------
    public void uiTownImageButton_onClick(ImageButton _this)
    {
		LogHelper.debug(true, this, "uiTownImageButton_onClick");
        goTab(THEME_TOWN, THEME_TOWN, "ThemesNamedTab");
    }

    //----------------------------------------------------------------------------------------------
    //  ON CLICK:  MORE BOOTS
    //----------------------------------------------------------------------------------------------
    public void uiMoreBootsImageButton_onClick(ImageButton _this)
    {
		LogHelper.debug(true, this, "uiMoreBootsImageButton_onClick");
        goTab(THEME_MORE_BOOTS, THEME_MORE_BOOTS, "ThemesNamedTab");
    }

    //----------------------------------------------------------------------------------------------
    //  ON CLICK:  MORE BREWS
    //----------------------------------------------------------------------------------------------
    public void uiMoreBrewsImageButton_onClick(ImageButton _this)
    {
		LogHelper.debug(true, this, "uiMoreBrewsImageButton_onClick");
        goTab(THEME_MORE_BREWS, THEME_MORE_BREWS, "ThemesNamedTab");
    }

    //----------------------------------------------------------------------------------------------
    //  ON CLICK:  MORE OUTDOOR
    //----------------------------------------------------------------------------------------------
    public void uiMoreOutdoorImageButton_onClick(ImageButton _this)
    {
		LogHelper.debug(true, this, "uiMoreOutdoorImageButton_onClick");
        goTab(THEME_MORE_ADVENTURE, THEME_MORE_ADVENTURE, "ThemesNamedTab");
    }

    //----------------------------------------------------------------------------------------------
    //  ON CLICK:  MORE TOWN
    //----------------------------------------------------------------------------------------------
    public void uiMoreTownImageButton_onClick(ImageButton _this)
    {
		LogHelper.debug(true, this, "uiMoreTownImageButton_onClick");
        goTab(THEME_MORE_TOWN, THEME_MORE_TOWN, "ThemesNamedTab");
    }

    //----------------------------------------------------------------------------------------------
    //  ON CLICK:  EVENTS
    //----------------------------------------------------------------------------------------------
    public void uiEventsImageButton_onClick(ImageButton _this)
    {
		LogHelper.debug(true, this, "uiEventsImageButton_onClick");
        // Events and detours open their records the same way as the themes; only the title passed
        // differs.
        goTab(THEME_EVENTS, THEME_EVENTS, "EventsTab");
    }

    //----------------------------------------------------------------------------------------------
    //  ON CLICK:  DETOURS
    //----------------------------------------------------------------------------------------------
    public void uiDetoursImageButton_onClick(ImageButton _this)
    {
		LogHelper.debug(true, this, "uiDetoursImageButton_onClick");
        goTab(THEME_DETOURS, THEME_DETOURS, "DetoursTab");
    }

    //----------------------------------------------------------------------------------------------
    //  ON CLICK:  SEARCH
    //----------------------------------------------------------------------------------------------
    public void uiSearchImageButton_onClick(ImageButton _this)
    {
		LogHelper.debug(true, this, "uiSearchImageButton_onClick");
        // Opens the tab titled exactly "Search", so a tab record with that title must exist.
        goTab("Search", null, "SearchTab");
    }

    //----------------------------------------------------------------------------------------------
    //  ON CLICK:  INFO (WELCOME)
    //----------------------------------------------------------------------------------------------
    public void uiInfoImageButton_onClick(ImageButton _this)
    {
		LogHelper.debug(true, this, "uiInfoImageButton_onClick");
        // Opens the tab titled exactly "About App", with the same fallback toast when it cannot be
        // built.
        goTab("About App", null, "WelcomeTab");
    }



}
