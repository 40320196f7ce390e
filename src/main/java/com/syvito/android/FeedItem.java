/*
 * Wraps a parsed feed Item as an AbstractItem and caches its cleaned title, summary and icon URL
 * on first use. FeedTask downloads one feed on a background thread and builds each item through a
 * FeedTaskInterface factory. It then hands the list to that interface on the UI thread. isSame
 * compares two lists by title in order, and ItemComparitor orders items newest first.
 */
package com.syvito.android;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syvito.common.AbstractItem;
import com.syvito.common.ImageManager;
import com.syvito.common.LL;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.ernieyu.feedparser.Element;
import com.ernieyu.feedparser.Feed;
import com.ernieyu.feedparser.FeedParserFactory;
import com.ernieyu.feedparser.Item;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;

public class FeedItem implements AbstractItem
{
   public Item      item;

   /**
    * A null cache field means not yet computed; iurl set to "" means it was computed and no icon
    * exists.
    */
   private  String  title        = null;
   private  String  summary      = null;
   private  String  iurl         = null;

   public                           FeedItem(Item _item) {
      item = _item; }

   @Override public String          getTitle() {
      // Computed once: entities are converted with h2u and the result is passed through strip
      // before caching.
      if (title == null) { title = item.getTitle(); title = StringHelper.h2u(title); title = StringHelper.strip(title); }
      return title;
   }
   @Override public String          getSummary() {
      if (summary == null) {
         summary = item.getDescription();
         summary = StringHelper.unnulled(summary);
         // Tags are removed before entities are converted, so an encoded "&lt;b&gt;" survives as
         // literal text.
         summary = summary.replaceAll("<[^>]*>", "");// crude way to strip all HTML
         summary = summary.replaceAll("^\\s*","");// strip leading whitespace
         summary = StringHelper.h2u(summary);
         summary = StringHelper.strip(summary);
      }
      return summary;
   }
   @Override public String          getContent() {
      // Returns the raw description, markup included, unlike getSummary.
      return item.getDescription(); }

   /**
    * Feed items carry no distance, id or position, so these return null.
    */
   @Override public String          getDistanceToUserAsString() {
      return null; }
   @Override public String          getGUID() {
      return null; }
   @Override public LL              getLL() {
      return null; }
   public String                    getURL() {
      return item.getLink(); }

   public Date                      getPublished() {
      return item.getPubDate(); }

   @Override public Bitmap          getIconBitmap() {
      if (iurl == null) {
         // Set to "" before the lookup so an item without an icon element is not searched again.
         iurl = "";
         Element eicon = item.getElement("icon");
         if (eicon != null)
            iurl = StringHelper.unnulled(eicon.getContent());
      }
      // Only the URL is cached here; the bitmap is requested from ImageManager on each call.
      return StringHelper.isEmpty(iurl) ? null : ImageManager.getImageBitmapForURL(iurl);
   }

   @Override public Object          getImageBitmap() {
      return null;
   }

   @Override public String          getString(String _key, String _default) {
      String    ret = _default;
      // An unknown key returns _default, e.g. getString("author", "x") gives "x"; a known key
      // returns its value even when that is null.
      if      (StringHelper.isSame(_key, "content"))  { ret = getContent(); }
      else if (StringHelper.isSame(_key, "summary"))  { ret = getSummary(); }
      else if (StringHelper.isSame(_key, "title"))    { ret = getTitle(); }
      else if (StringHelper.isSame(_key, "url"))      { ret = getURL(); }
      return ret;
   }

   /**
    * Prints the element, its attributes and its children recursively to standard error, indented
    * two spaces per depth level.
    */
   public void                      dump(Element _element, int _depth)
   {
      String istr = "";
      for (int ii = 0; ii < _depth; ii++) istr += "  ";
      System.err.println(istr+"====");
      System.err.println(istr+"name: " + _element.getName());
      System.err.println(istr+"value: " + _element.getContent());
      Attributes a = _element.getAttributes();
      System.err.println(istr+"#attrs: " + a.getLength());
      for (int ai = 0; ai < a.getLength(); ai++) {
         System.err.println(istr+"- " + a.getLocalName(ai) + "/" + a.getQName(ai) + "=" + a.getValue(ai));
      }
      Set<String> keys = _element.getElementKeys();
      System.err.println(istr+"#children: " + keys.size());
      Iterator<String>  ki = keys.iterator();
      for (; ki.hasNext(); ) {
         String key = ki.next();
         Element echild = _element.getElement(key);
         dump(echild, _depth+1);
      }
   }

   /**
    * The factory lets a caller build FeedItem subclasses for each parsed Item; the update callback
    * receives the finished list.
    */
   public interface FeedTaskInterface
   {
      public FeedItem               feedTaskNewFeedItem(Item _item);
      public void                   feedTaskFeedUpdated(ArrayList<FeedItem> _latestFeeds);
   }

   public static class FeedTask extends AsyncTask<String, String,  ArrayList<FeedItem>>
   {
      FeedTaskInterface fti;
      public                        FeedTask(FeedTaskInterface _fti) { super(); fti = _fti; }
      /**
       * Only the first URL is read. With no URL the result is null. A failure during download or
       * parsing is logged and returns the items added so far, possibly an empty list.
       */
      @Override protected synchronized
      ArrayList<FeedItem>           doInBackground(String... _urls) {
         ArrayList<FeedItem>   nitems;
         if (_urls.length == 0) { nitems = null; }
         else  {
            nitems = new ArrayList<FeedItem>();
            InputStream             ins  = null;
            try {
               URL                  url  = new URL(_urls[0]);
                                    ins  = url.openConnection().getInputStream();
               LogHelper.debug(true, Boolean.TRUE, "FeedProvider.FeedTask.doInBackground","loading", "url=", url);
               Feed                 feed = FeedParserFactory.newParser().parse(ins);
               List<Item>           items = feed.getItemList();
               Iterator<Item>       ii = items.iterator();
               for (; ii.hasNext(); ) {
                  Item item = ii.next();
                  nitems.add(fti.feedTaskNewFeedItem(item));
               }
            } catch(Throwable x) { LogHelper.error(true, Boolean.TRUE, "FeedProvider.FeedTask.doInBackground","caught exception", x); }
            finally { if (ins != null) try { ins.close(); } catch (IOException x) { } }
            LogHelper.debug(true, Boolean.TRUE, "FeedProvider.FeedTask.doInBackground","finished");
         }
         return nitems;
      }
      @Override protected void      onProgressUpdate(String... _results) {
      }
      /**
       * Runs on the UI thread and passes the result on unchanged, including null.
       */
      @Override protected void      onPostExecute(final ArrayList<FeedItem> _nitems) {
         fti.feedTaskFeedUpdated(_nitems);
      }
   }

   public static boolean  isSame(ArrayList<? extends FeedItem> _oitems, ArrayList<? extends FeedItem> _nitems) {
      boolean ret = true;
      // Two null lists count as the same; one null list differs from any list.
      if      (_oitems == null)                { if (_nitems != null) ret = false; }
      else if (_nitems == null)                { ret = false; }
      else if (_nitems.size() != _oitems.size()) { ret = false; }
      else {
         for (int ii = 0; ii < _oitems.size(); ii++) {
             FeedItem nitem = _nitems.get(ii);
             FeedItem oitem = _oitems.get(ii);
             // Titles are compared position by position, so the same items in another order count
             // as different.
             if (!StringHelper.isSame(nitem.getTitle(), oitem.getTitle())) { ret = false; break; }
         }
      }
      return ret;
   }

   public static class ItemComparitor implements Comparator<Object>
   {
      /**
       * Newest first by publish date, items without one after those with one; if both dates are
       * missing or they are equal, titles are compared case-insensitively.
       */
      @Override public int          compare(Object _l, Object _r) {
         int ret = 0;
         // Both arguments are cast to FeedItem, so any other type throws ClassCastException.
         FeedItem   l = (FeedItem)_l;
         FeedItem   r = (FeedItem)_r;
         Date    ldate = l.getPublished();
         Date    rdate = r.getPublished();
         // Negating the date comparison puts later dates first.
         if (ldate != null && rdate != null) { ret = -ldate.compareTo(rdate); }
         else if (ldate != rdate)            { ret = (ldate == null) ? 1 : -1; }
         if (ret == 0) {
            String   lt = StringHelper.unnulled(l.getTitle()).toLowerCase();
            String   rt = StringHelper.unnulled(r.getTitle()).toLowerCase();
                     ret = lt.compareTo(rt);
         }
         return ret;
      }
      @Override public boolean      equals(Object _a) {
         // Equal only to this very comparator object.
         return (this == _a);
      }
   }
}
