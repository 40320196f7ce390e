/*
 * Feed entry with extra fields read from the parsed item: a content link, the authors, a category
 * with its numeric index, and a login flag. Each field is computed on first request and cached,
 * with null or -1 meaning not yet computed. getString routes the matching keys to these getters
 * before falling back to the base class.
 */
package com.syvito.clients;

import com.syvito.android.FeedItem;
import com.syvito.helper.NumberHelper;
import com.syvito.helper.StringHelper;
import com.ernieyu.feedparser.Element;
import com.ernieyu.feedparser.Item;

import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

public class CCFeedItem extends FeedItem
{
    /**
     * Null until computed; an empty string means no content link was found.
     */
    String contentURL=null;
    /**
     * -1 means not yet computed, 0 means no login needed and 1 means login needed.
     */
    int loginRequired=-1;

    boolean new_date;
    String authors=null;
    String category=null;
    /**
     * Set together with category by getCategory, and 99 when no category or term is present.
     */
    int cindex=0;



    public CCFeedItem(Item _item)
    {
        super(_item);
    }

    @Override
    public String getString(String _key, String _other)
    {
        if (StringHelper.isSame(_key, "contentURL")) return getContentURL();
        if (StringHelper.isSame(_key, "authors")) return getAuthors();
        if (StringHelper.isSame(_key, "category")) return getCategory();
        if (StringHelper.isSame(_key, "guid")) return getGUID();
        return super.getString(_key, _other);
    }

    @Override
    public String getGUID()
    {
        return item.getGuid();
    }

    public String getContentURL()
    {
        if (contentURL==null) {
            contentURL="";
            // Takes the href of the first link whose rel is "content"; a missing href gives an
            // empty string.
            List<Element> list=item.getElementList("link");
            Iterator<Element> iterator=list.iterator();
            while (iterator.hasNext()) {
                Element elink=iterator.next();
                Attributes attributes=elink.getAttributes();
                String rel=attributes.getValue("rel");
                if (!StringHelper.isSame(rel, "content")) continue;
                contentURL=StringHelper.unnulled(attributes.getValue("href"));
                break;
            }
        }
        return contentURL;
    }

    public boolean isLoginRequired()
    {
        if (loginRequired==-1) {
            loginRequired=0;
            Element erights=item.getElement("rights");
            if (erights!=null) {
                // Only a rights element whose content is exactly "1" means login is required; with
                // no such element, none is needed.
                if (StringHelper.isSame(erights.getContent(), "1")) {
                    loginRequired=1;
                }
            }
        }
        return loginRequired==0 ? false : true;
    }

    public String getAuthors()
    {
        if (authors==null) {
            authors="";
            // Non-empty author contents are joined with ", ", so authors "A", "" and "B" give "A,
            // B".
            List<Element> elementList=item.getElementList("author");
            for (Element eauthor : elementList) {
                String author=eauthor.getContent();
                if (StringHelper.isNotEmpty(author)) {
                    if (StringHelper.isNotEmpty(authors)) authors+=", ";
                    authors+=author;
                }
            }
        }
        return authors;
    }

    public String getCategory()
    {
        if (category==null) {
            category="";
            cindex=99;
            Element ecategory=item.getElement("category");
            if (ecategory!=null) {
                Attributes attributes=ecategory.getAttributes();
                String term=attributes.getValue("term");
                // The index keeps only the digits of term, so a term "cat12" gives 12.
                if (!StringHelper.isEmpty(term)) cindex=NumberHelper.parseInt(term.replaceAll("[^0-9]", ""));
                String label=attributes.getValue("label");
                if (!StringHelper.isEmpty(label)) category=label;

            }
        }
        return category;

    }

    public int getCategoryIndex()
    {
        // Computes the category first if needed, because cindex is filled only there.
        if (category==null) getCategory();
        return cindex;
    }

}
