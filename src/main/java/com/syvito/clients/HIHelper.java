/*
 * Opens the guide's screens and looks up its data: guarded navigation methods build Intents that
 * carry a GUID, URL or title under the IKEY_ extra keys, and the target activities read them back.
 * Lookups go to the theme and location managers, while icons are resolved by GUID, "otitle" or
 * title through a lazily cached icons.json map and loaded by DAB. Events are read fresh from
 * events.json on every call and filtered by date. Most methods log and return, or return an empty
 * value, when a required argument is null, rather than throwing.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.DABIO;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIAppRateProvider;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class HIHelper {

    /**
     * Intent extra keys shared between this helper and the activities it starts; IKEY_IMAGE_PATH
     * is read back by setNavIcon when no bitmap is passed in.
     */
    public static final String IKEY_LOCATION_GUID = "IKEY_LOCATION_GUID";
    public static final String IKEY_THEME_GUID = "IKEY_THEME_GUID";
    public static final String IKEY_IMAGE_PATH = "IKEY_IMAGE_PATH";
    public static final String IKEY_URL = "IKEY_URL";
    public static final String IKEY_TITLE = "IKEY_TITLE";
    public static final String IKEY_LINE = "IKEY_LINE";
    public static final String IKEY_SORT = "IKEY_SORT";
    public static final String IKEY_EVENT_TIME = "IKEY_EVENT_TIME";

    /**
     * The activity is checked only to log a null; it is not otherwise used.
     */
    static void setupBackgroundView(Activity _activity, View _view) {
        if (_activity == null) {
            LogHelper.error(true, null, "HIHelper.setupBackgroundView", "_activity=", _activity);
        } else if (_view == null) {
            LogHelper.error(true, null, "HIHelper.setupBackgroundView", "_view=", _view);
        } else {
            // The fixed colour is set after the app-wide setup, so it is what this method leaves
            // on the view.
            App.instanceApp.setupBackgroundView(_view);
            _view.setBackgroundColor(Color.parseColor("#4070a0"));
        }
    }

    /**
     * Uses the default display size in pixels, for example 800x480 gives true, 480x800 gives false
     * because it is not wider than tall, and 600x400 gives false because the width is under 640.
     */
    static boolean isWideLandscape(Activity _activity) {
        Display display = _activity.getWindowManager().getDefaultDisplay();
        int vwidth = display.getWidth();
        int vheight = display.getHeight();
        boolean wide = (vwidth >= 640) && (vwidth > vheight);
        return wide;
    }

    /**
     * Adds two fixed corner points so the box always spans at least that area; a null box is
     * ignored.
     */
    public static void addDefaultToMapBox(LLBox _box) {
        if (_box != null) {
            _box.addLL(new LL(-20.31662, 148.89153));
            _box.addLL(new LL(-20.38776, 149.0292));
        }
    }

    /**
     * Opens the detail screen for a listing; with _useClient1 the listing's "client_1" value is
     * sent as the GUID, falling back to the listing's own GUID when that value is empty.
     */
    static void goListing(Activity _activity, AbstractItem _listing, boolean _useClient1) {
        if (_activity == null) {
            LogHelper.error(true, null, "HIHelper.goListing", "unexpected _currentActivity=null");
        } else if (_listing == null) {
            LogHelper.error(true, null, "HIHelper.goListing", "unexpected _listing=null");
        } else {
            String guid = _listing.getGUID();
            if (_useClient1) {
                guid = _listing.getString("client_1", null);
                if (StringHelper.isEmpty(guid)) {
                    guid = _listing.getGUID();
                }
            }
            LogHelper.debug(true, null, "HIHelper.goListing", "guid=", guid);
            Intent intent = new Intent();
            intent.putExtra(IKEY_LOCATION_GUID, guid);
            intent.setClass(_activity, ActivityHIDetail.class);
            _activity.startActivity(intent);
        }
    }
    /**
     * Same GUID choice as goListing, but opens the map view of the detail.
     */
    static void goMap(Activity _activity, AbstractItem _listing, boolean _useClient1) {
        if (_activity == null) {
            LogHelper.error(true, null, "HIHelper.goListing", "unexpected _currentActivity=null");
        } else if (_listing == null) {
            LogHelper.error(true, null, "HIHelper.goListing", "unexpected _listing=null");
        } else {
            String guid = _listing.getGUID();
            if (_useClient1) {
                guid = _listing.getString("client_1", null);
                if (StringHelper.isEmpty(guid)) {
                    guid = _listing.getGUID();
                }
            }
            LogHelper.debug(true, null, "HIHelper.goListing", "guid=", guid);
            Intent intent = new Intent();
            intent.putExtra(IKEY_LOCATION_GUID, guid);
            intent.setClass(_activity, ActivityHIDetailMap.class);
            _activity.startActivity(intent);
        }
    }

    /**
     * A theme with subthemes opens another theme list, and one without opens its listings, so
     * nesting is walked one level per screen.
     */
    static void goTheme(Activity _activity, Theme _theme) {
        if (_activity == null) {
            LogHelper.error(true, null, "HIHelper.goTheme", "unexpected _currentActivity=null");
        } else if (_theme == null) {
            LogHelper.error(true, null, "HIHelper.goTheme", "unexpected _theme=null");
        } else {
            LogHelper.debug(true, null, "HIHelper.goTheme", "guid=", _theme.getGUID());
            Intent intent = new Intent();
            intent.putExtra(IKEY_THEME_GUID, _theme.getGUID());
            if (_theme.hasSubthemes()) {
                intent.setClass(_activity, ActivityHIThemes.class);
            } else {
                intent.setClass(_activity, ActivityHIListings.class);
            }
            _activity.startActivity(intent);
        }
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW; any failure, such as no handler, becomes
     * a toast instead of a crash.
     */
    static void goExternalWeb(Activity _activity, String _url) {
        if (_activity == null) {
            LogHelper.error(true, null, "HIHelper.goExternalWeb", "unexpected _currentActivity=null");
        } else if (_url == null) {
            LogHelper.error(true, null, "HIHelper.goExternalWeb", "unexpected _listing=null");
        } else {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(_url));
                _activity.startActivity(i);
            } catch (Exception x) {
                UIHelper.showInternalIssueToast(_activity, x.toString());
            }
        }
    }

    /**
     * Opens the URL inside the app's own web screen; a null title is still put as an extra.
     */
    static void goInternalWeb(Activity _activity, String _url, String _title) {
        if (_activity == null) {
            LogHelper.error(true, null, "HIHelper.goInternalWeb", "unexpected _currentActivity=null");
        } else if (_url == null) {
            LogHelper.error(true, null, "HIHelper.goInternalWeb", "unexpected _listing=null");
        } else {
            try {
                Intent intent = new Intent();
                intent.putExtra(IKEY_URL, _url);
                intent.putExtra(IKEY_TITLE, _title);
                intent.setClass(_activity, ActivityHIWeb.class);
                _activity.startActivity(intent);
            } catch (Exception x) {
                UIHelper.showInternalIssueToast(_activity, x.toString());
            }
        }
    }

    /**
     * A null title is logged and gives null without touching the theme database.
     */
    static Theme getThemeByTitle(String _title) {
        Theme theme = null;
        if (_title == null) {
            LogHelper.error(true, null, "HIHelper.getThemeByTitle", "unexpected _title=null");
        } else {
            theme = ThemeManagerDB.instance().getThemeByTitle(_title);
        }
        return theme;
    }

    static Theme getThemeByGUID(String _guid) {
        Theme theme = null;
        if (_guid == null) {
            LogHelper.error(true, null, "HIHelper.getThemeByGUID", "unexpected _guid=null");
        } else {
            theme = ThemeManagerDB.instance().getThemeByGUID(_guid);
        }
        return theme;
    }

    /**
     * Never returns null: a null theme or a theme without a location list gives an immutable empty
     * list, so callers must not add to it.
     */
    static List<Location> getLocationsForTheme(Theme _theme) {
        List<Location> ls;
        if (_theme == null) {
            LogHelper.error(true, null, "HIHelper.getLocationsForTheme", "unexpected _theme=null");
            ls = Collections.emptyList();
        } else {
            ls = _theme.getLocations();
            if (ls == null) {
                ls = Collections.emptyList();
            }
        }
        return ls;
    }

    /**
     * For a null theme this gives an immutable empty list; otherwise it returns whatever the theme
     * holds.
     */
    static List<Theme> getSubthemesOfTheme(Theme _theme) {
        List<Theme> ls;
        if (_theme == null) {
            LogHelper.error(true, null, "HIHelper.getSubthemesOfTheme", "unexpected _theme=null");
            ls = Collections.emptyList();
        } else {
            ls = _theme.getSubthemes();
        }
        return ls;
    }

    static Location getLocationByGUID(String _guid) {
        return LocationManager.instance().findLocationWithGUID(_guid);
    }

    /**
     * Linear scan in manager order; the first location whose title or "client_2" value matches
     * wins, and null is returned when none does.
     */
    static Location getLocationByTitle(String _title) {
        LocationManager lmi = LocationManager.instance();
        Location location = null;
        for (Location l : lmi.iterateLocations()) {
            if (StringHelper.isSame(l.getTitle(), _title)) {
                location = l;
                break;
            }
            if (StringHelper.isSame(l.getString("client_2", null), _title)) {
                location = l;
                break;
            }
        }
        return location;
    }

    /**
     * Returns null when no icon name is mapped or the image fails to load, leaving the caller to
     * pick a default.
     */
    static Bitmap iconForItem(AbstractItem _item) {
        String path = iconNameForItem(_item);
        if (path != null) {
            Bitmap bitmap = (Bitmap) DAB.instance.loadImage(path);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    static Bitmap defaultIcon() {
        Bitmap bitmap = (Bitmap) DAB.instance.loadImage("l/media/black_category_compass.png");
        return bitmap;
    }

    /**
     * Tries the icons.json map by GUID first, then by the "otitle" value, then by title, and stops
     * at the first hit; a null item gives null.
     */
    static String iconNameForItem(AbstractItem _item) {
        String path = null;
        if (_item != null) {
            path = iconNameForKey(_item.getGUID());
            if (path == null) {
                path = iconNameForKey(_item.getString("otitle", null));
                if (path == null) {
                    path = iconNameForKey(_item.getTitle());
                }
            }
        }
        return path;
    }

    /**
     * Lazily loaded contents of icons.json, shared by all callers once loaded.
     */
    static JSONObject icond = null;

    /**
     * Synchronized so only one thread loads the file; if it is missing, an empty object is cached
     * so the load is not retried and every lookup then returns null.
     */
    static synchronized String iconNameForKey(String _nameOrGuid) {
        String path = null;
        if (_nameOrGuid != null) {
            if (icond == null) {
                icond = DABIO.loadJSONObjectFromFile(DAB.instance.getPath("data", "icons.json"));
                if (icond == null) {
                    LogHelper.error(true, null, "HIHelper.iconNameForKey", "icons.json is missing");
                    icond = new JSONObject();
                }
            }
            path = ItemJSON.getString(icond, _nameOrGuid, null);
        }
        return path;
    }

    /**
     * Always returns a list, never null, and is empty for a null date or a missing file.
     */
    static List<ItemJSON> specialEventsForDate(Date _date) {
        List<ItemJSON> items = new ArrayList<ItemJSON>();
        if (_date == null) {
            LogHelper.debug(true, null, "HIHelper.specialEventsForDate", "_date is null");
        } else {
            String path = DAB.instance.getPath("data", "events.json");
            JSONArray es = DABIO.loadJSONArrayFromFile(path);
            if (es == null) {
                LogHelper.debug(true, null, "HIHelper.specialEventsForDate", "nothing in events.json");
            } else {
                LogHelper.debug(true, null, "XXX.0", items.size());
                // Entries lacking a parsable start or end date are logged and skipped, and a
                // malformed entry is caught per index so later entries are still read.
                for (int ei=0; ei < es.length(); ++ei) {
                    try {
                        ItemJSON item = new ItemJSON(es.getJSONObject(ei));
                        LogHelper.debug(true, null, "XXX.1", item.getD());
                        Date event_start = DateHelper.parseIsoDate(item.getString("event_start", null));
                        if (event_start == null) {
                            LogHelper.debug(true, null, "HIHelper.specialEventsForDate", "event_start is null");
                        } else {
                            Date event_end = DateHelper.parseIsoDate(item.getString("event_end", null));
                            if (event_end == null) {
                                LogHelper.debug(true, null, "HIHelper.specialEventsForDate", "event_end is null");
                            } else {
                                // An event is kept unless it ends before the given date or starts
                                // after it, so a date on either boundary day is taken as inside
                                // the range as far as isDateBeforeDate allows.
                                if (DateHelper.isDateBeforeDate(event_end, _date)) {
                                } else if (DateHelper.isDateBeforeDate(_date, event_start)) {
                                } else {
                                    items.add(item);
                                }
                            }
                        }
                    } catch (JSONException x) {
                        LogHelper.error(true, null, "HIHelper.specialEventsForDate", "ei=", ei, x);
                    }
                }
                LogHelper.debug(true, null, "XXX.99", items.size());
            }
        }
        return items;
    }

    /**
     * Never returns null: a null location or one without a "structured" object gives a new empty
     * object, so writes to that result are not stored on the location.
     */
    static JSONObject getStructured(Location l) {
        JSONObject s = null;
        if (l == null) {
            s = new JSONObject();
        } else {
            JSONObject d = l.getD();
            s = ItemJSON.getJSONObject(d, "structured");
            if (s == null) {
                s = new JSONObject();
            }
        }
        return s;
    }

    static void setNavTitle(Activity _activity, TextView _textView, Theme _theme) {
        if (_textView != null && _theme != null) {
            _textView.setText(_theme.getTitle());
        }
    }

    static void setNavTitle(Activity _activity, TextView _textView, Location _location) {
        if (_textView != null && _location != null) {
            _textView.setText(_location.getTitle());
        }
    }

    /**
     * A null text is shown through StringHelper.unnulled rather than passed to setText.
     */
    static void setNavTitle(Activity _activity, TextView _textView, String _text) {
        if (_textView != null) {
            _textView.setText(StringHelper.unnulled(_text));
        }
    }

    /**
     * Picks the first available icon: the given bitmap, then the image path passed in the
     * activity's Intent, then the shared default; the other overloads check the view for null
     * before delegating here.
     */
    static void setNavIcon(Activity _activity, ImageView _imageView, Bitmap _icon) {
        Bitmap icon = _icon;
        if (icon == null) {
            String imagePath = _activity.getIntent().getStringExtra(IKEY_IMAGE_PATH);
            icon = (Bitmap) DAB.instance.loadImage(imagePath);
        }
        if (icon == null) {
            icon = defaultIcon();
        }
        if (icon != null) {
            _imageView.setImageBitmap(icon);
            // Multiplying by white keeps each channel and adding 255 saturates it, e.g. (0, 0, 0)
            // becomes (255, 255, 255), so every visible pixel is drawn white and only the alpha
            // shape remains.
            LightingColorFilter lcf = new LightingColorFilter(Color.rgb(255, 255, 255), Color.rgb(255, 255, 255));
            _imageView.setColorFilter(lcf);
        }
    }

    static void setNavIcon(Activity _activity, ImageView _imageView, Theme _theme) {
        if (_imageView != null) {
            setNavIcon(_activity, _imageView, iconForItem(_theme));
        }
    }

    static void setNavIcon(Activity _activity, ImageView _imageView, Location _location) {
        if (_imageView != null && _location != null) {
            setNavIcon(_activity, _imageView, iconForItem(_location));
        }
    }

    static void setNavIcon(Activity _activity, ImageView _imageView, String _name) {
        if (_imageView != null && _name != null) {
            setNavIcon(_activity, _imageView, iconForItem(null));
        }
    }

    /**
     * The two leading blank lines leave room for the user's message above the device details.
     */
    static void sendFeedback(Activity _activity) {
        String title = "Android App Feedback";
        String address = "feedback@resort.example";
        StringBuffer text = new StringBuffer();
        text.append("\n");
        text.append("\n");
        text.append("The following information will assist us:\n");
        // The app version line is added only when the DAB instance exists, while the Build fields
        // are always present.
        if (DAB.instance != null) {
            text.append("App Version: ");
            text.append(DAB.instance.getPackageVersionCode());
            text.append("\n");
        }
        text.append("BRAND: ");
        text.append(Build.BRAND);
        text.append("\n");
        text.append("DEVICE: ");
        text.append(Build.DEVICE);
        text.append("\n");
        text.append("DISPLAY: ");
        text.append(Build.DISPLAY);
        text.append("\n");
        text.append("HARDWARE: ");
        text.append(Build.HARDWARE);
        text.append("\n");
        text.append("MODEL: ");
        text.append(Build.MODEL);
        text.append("\n");
        text.append("PRODUCT: ");
        text.append(Build.PRODUCT);
        text.append("\n");
        text.append("VERSION.CODENAME: ");
        text.append(Build.VERSION.CODENAME);
        text.append("\n");
        text.append("VERSION.RELEASE: ");
        text.append(Build.VERSION.RELEASE);
        text.append("\n");
        text.append("VERSION.SDK: ");
        text.append(Build.VERSION.SDK);
        text.append("\n");
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The rfc822 type together with the chooser limits the offer to mail apps; with no app
        // able to send, the ActivityNotFoundException becomes a toast.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            _activity.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException e) {
            UIHelper.showInternalIssueToast(_activity, "Could not send email, sorry");
        }
    }

    static void rateOnAppStore(Activity _activity) {
        UIHelper.showInternalIssueToast(_activity, "Not implemented");
        UIAppRateProvider aprp = UIAppRateProvider.instance(
            "Resort Guide",
            "com.example.app"
        );
        aprp.show(_activity);
    }
}
