/*
 * Runs one update cycle for the local content data: it downloads a checksums manifest, compares it
 * with the stored copy and with checksums held in the database, then fetches changed entries and
 * removes dropped ones. _run drives checkChecksums, doSectionDeltas and cleanup in that order and
 * stops at the first result that is not GO; databaseHasBeenUpdated runs only when all three return
 * GO. checkChecksums must run first because it fills old_checksumd and new_checksumd, which
 * doSectionDeltas and updateSectionFiled read. cleanup copies the new manifest over the stored one
 * only after every section succeeded, so after a failure the master checksums still differ and the
 * next run goes on to the section comparison again.
 */
package com.syvito.common;

import android.database.sqlite.SQLiteDatabase;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class DABUpdateDB extends AbstractDABUpdate
{
	String TEST_1			= "http://updates-b.content-host.example/testupdates/test.1/";
	String TEST_2			= "http://updates-b.content-host.example/testupdates/test.2/";
	String TEST_3			= "http://updates-b.content-host.example/testupdates/test.3/";
	String TEST_4			= "http://updates-b.content-host.example/testupdates/test.4/";
	String TEST_5			= "http://updates-b.content-host.example/testupdates/test.5/";
	String TEST_6			= "http://updates-b.content-host.example/testupdates/test.6/";

	/**
	 * When non-empty, makeURL starts from this value instead of the destination-derived update
	 * host; with the null default the normal host is built.
	 */
	String TEST				= null ;

	/**
	 * Controls most debug logging and, in _run, adds the 0x1000 bit to download_flags.
	 */
	boolean VERBOSE 				= true;
	/**
	 * When set, _run returns before any status update or download.
	 */
	boolean FORCE_STOP 				= false;
	/**
	 * When set, checkChecksums skips the check that the new manifest's created value is not older
	 * than the stored one.
	 */
	boolean FORCE_IGNORE_CREATED 	= false;
	/**
	 * When set, checkChecksums returns GO without comparing master checksums, so doSectionDeltas
	 * always runs.
	 */
	boolean FORCE_IGNORE_MASTER_CHECKSUM	= false;

	/**
	 * Both manifests stay null until checkChecksums loads them; _run reads new_checksumd
	 * afterwards even when a later step quit.
	 */
	JSONObject 	new_checksumd 	= null;
	JSONObject 	old_checksumd 	= null;
	/**
	 * Flags passed to DABIO.loadFromURLIntoFile for the manifest download only; updateSectionFiled
	 * passes its own value.
	 */
	int download_flags			= 31;

	public String makeURL(String... _ds)
	{
		StringBuffer result = new StringBuffer();

		if (StringHelper.isNotEmpty(TEST)) {
			result.append(TEST);

		} else {
			 result.append("http://");
			 result.append(AbstractApp.instance.getDestinationID());
			 result.append(".updates.content-host.example/");
			 result.append(AbstractApp.instance.getDestinationID());
			 result.append("/D/"+AbstractApp.instance.db_variant());
		}
		for (String d : _ds)
		{
			result.append("/");
			result.append(d);
		}

		return result.toString();
	}
    /**
     * Joins segments onto AbstractDAB's ORIGINAL_PATH with a slash before each one. makePath("")
     * therefore yields ORIGINAL_PATH followed by a single slash.
     */
    public String makePath(String... _ds)
    {
    	String s = AbstractDAB.instance.ORIGINAL_PATH ;
        StringBuffer result = new StringBuffer(s);
        for (String d : _ds)
		{
			result.append("/");
			result.append(d);
		}

        return result.toString();
    }

    /**
     * Canonicalizes the base folder and the target, then walks up the target's parents; the result
     * is true only if one of them equals the base. For "x/y.json" the walk reaches the base, but
     * "../y.json" resolves outside it and gives false. A name that resolves to the base itself
     * also gives false, because only parents are tested. An IOException from canonicalization
     * gives false as well.
     */
    private boolean isInsideBasePath(String name)
    {
        try {
            File base	= new File(makePath("")).getCanonicalFile();
            File target	= new File(makePath(name)).getCanonicalFile();
            for (File f = target.getParentFile(); f != null; f = f.getParentFile())
            {
                if (f.equals(base))
                    return true;
            }
        } catch (IOException x) {
        }
        return false;
    }

	public static final String DIR_L                	= "l";
	public static final String FILE_THEMES              = "themes.json";
	public static final String FILE_CHECKSUMS           = "checksums.json";
	public static final String FILE_NEW_CHECKSUMS		= "checksums-new.json";

	public static final String SECTION_LOCATIOND        = "locationd";
	public static final String SECTION_THEMED           = "themed";
	public static final String SECTION_FILED            = "filed";
	/**
	 * Fixed processing order for doSectionDeltas: locations first, then themes, then files.
	 */
	public static final String[] sections = { SECTION_LOCATIOND, SECTION_THEMED, SECTION_FILED };
	/**
	 * Stays null until _run finishes, and is set back to null there unless code, version and url
	 * were all present.
	 */
	private AndroidMarketVersion   androidMarketVersion							;
	public AndroidMarketVersion getAndroidMarketVersion() {
		return androidMarketVersion;
	}

	/* (non-Javadoc)
	 * @see com.syvito.common.AbstractDABUpdate#_run()
	 */
	@Override
	public void _run()
	{
        LogHelper.marker(true					);
		LogHelper.debug(true, this, "DABUpdateDB._run: started");

		// OR-ing keeps the flag idempotent, so repeated runs leave download_flags unchanged after
		// the first.
		if (VERBOSE)
			download_flags	|= 0x1000;
		if (FORCE_STOP) {
			LogHelper.error(true, this, "FORCE_STOP is set - stopping");
			return ;
		}
		AbstractDAB.instance.setUpdateStatus("Starting update cycle");

        Result r = null;

		// The terminating check is repeated before each stage so a shutdown stops the cycle
		// between steps.
		if (!AbstractDAB.instance.isTerminating())
		{

			r = checkChecksums();
			if (r != Result.GO) {
				LogHelper.debug(true, this, "QUIT - because checkChecksums="+r);
			
			} else if (!AbstractDAB.instance.isTerminating()) {

	        	r   = doSectionDeltas();
	            if (r != Result.GO)
	            {
	                LogHelper.debug(true, this, "QUIT - because this.updateSections="+r);
	            
	            } else {
		        	// Reached only when doSectionDeltas found at least one change; with no changes
		        	// it returns STOP and the stored manifest is left as is.
		        	r	= cleanup();
		            if (r != Result.GO)
		            {
		                LogHelper.debug(true, this, "QUIT - because this.cleanup="+r);
		            
		            } else {
		        		LogHelper.debug(true, this, "calling databaseHasBeenUpdated"	);
		                 this.databaseHasBeenUpdated();
		            }
	            }
			}
		}
		
		// record the Android market version announced by the new checksums
        androidMarketVersion = new DABUpdateDB.AndroidMarketVersion();
        // new_checksumd may be set even when the cycle quit, for example on an unchanged master
        // checksum, so the market version is still read then.
        if (null != new_checksumd){
        	androidMarketVersion.code 		= 	ItemJSON.getInt		(new_checksumd, 	"android_code"			, 	0);
        	androidMarketVersion.version 	= 	ItemJSON.getString	(new_checksumd, 	"android_version"		, null		);
        	androidMarketVersion.url 		= 	ItemJSON.getString	(new_checksumd, 	"android_url"			, null		);
        }
        // A zero code or an empty version or url discards the whole record, so callers see either
        // a complete record or null.
        if (			   0 == androidMarketVersion.code 
        		||   StringHelper.isEmpty(androidMarketVersion.version)
        		||   StringHelper.isEmpty(androidMarketVersion.url)
        		) 
        	androidMarketVersion = null;
        
        LogHelper.debug(true, this, "finished"	);  
    }
	
	public Result checkChecksums()
	{
		AbstractDAB.instance.setUpdateStatus("updating: download checksums");

		// Downloads the remote manifest into checksums-new.json. Both UPDATED and UNCHANGED
		// continue to the comparison; any other result ends the cycle with ERROR.
		switch (DABIO.loadFromURLIntoFile(makeURL(FILE_CHECKSUMS), makePath(FILE_NEW_CHECKSUMS), this.download_flags))
		{
			case UPDATED:

				LogHelper.debug (	VERBOSE	, this, "checkChecksums", "new_checksums updated"	, "path=", makePath(FILE_NEW_CHECKSUMS)	, "url=", makeURL			(FILE_CHECKSUMS)
						);
				break;

			case UNCHANGED:

				LogHelper.debug (	VERBOSE	, this, "checkChecksums", "new_checksums unchanged"	, "path=", makePath(FILE_NEW_CHECKSUMS)	, "url=", makeURL			(FILE_CHECKSUMS)
						);
				break;

			default:

				LogHelper.error (	true	, this, "checkChecksums", "new_checksums download failed"	, "path=", makePath(FILE_NEW_CHECKSUMS)	, "url=", makeURL(FILE_CHECKSUMS)
						);
				return(Result.ERROR);
		}
        AbstractDAB.instance.setUpdateStatus("updating: processing checksums");

		// ---- AT THIS POINT, BOTH FILES HAVE BEEN DOWNLOADED
	
		// check this.old_checksumd
		this.old_checksumd	= DABIO.loadJSONObjectFromFile(makePath(FILE_CHECKSUMS));

		if (null == this.old_checksumd)
		{
			LogHelper.error (	true	, this, "checkChecksums", "PROBLEM: this.old_checksumd is empty"	,
					"file=", 	makePath(FILE_CHECKSUMS)
					);
			return(Result.ERROR);
		}

		// check this.new_checksumd
		
		this.new_checksumd	= DABIO.loadJSONObjectFromFile(makePath(FILE_NEW_CHECKSUMS));

		if (null == this.new_checksumd)
		{
			LogHelper.error (	true	, this, "checkChecksums", "PROBLEM: this.new_checksumd is empty"	,
					"file=", 	makePath(FILE_NEW_CHECKSUMS)
					);
			return(Result.ERROR);
		}

		// check .created
		
		if (FORCE_IGNORE_CREATED)
		{
			LogHelper.error (true, this, "checkChecksums", "debug flag FORCE_IGNORE_CREATED is set - not for production!");
		
		} else {

			// Missing created values go through StringHelper.unnulled before the comparison.
			String old_created	= StringHelper.unnulled(ItemJSON.getString(this.old_checksumd, "created", null));
			String new_created	= StringHelper.unnulled(ItemJSON.getString(this.new_checksumd, "created", null));
			
			// Only a new created value that compares below the old one stops the cycle; an equal
			// value continues to the master checksum check.
			if (StringHelper.compareTo(new_created, old_created) < 0)
			{
				LogHelper.debug (	true	, this, "checkChecksums", "new checksums.created is OUT-OF-DATE"	, "old_created=", old_created	, "new_created=", new_created
						);
				return(Result.STOP);
			
			} else {
				LogHelper.debug (	VERBOSE		, this, "checkChecksums", "new checksums.created is GOOD"	, "old_created=", old_created	, "new_created=", new_created
						);
			}
		}
		
		// check .master_checksum
		
		if (FORCE_IGNORE_MASTER_CHECKSUM)
		{

			LogHelper.error (true, this, "checkChecksums", "debug flag FORCE_IGNORE_MASTER_CHECKSUM is set - not for production!");

			return(Result.GO);
		}
		
		String old_master_checksum	= StringHelper.unnulled(ItemJSON.getString(this.old_checksumd, "master_checksum", null))	;
		String new_master_checksum	= StringHelper.unnulled(ItemJSON.getString(this.new_checksumd, "master_checksum", null))	;
		
		// An identical master checksum returns STOP, so no section work, no cleanup and no
		// databaseHasBeenUpdated call happen.
		if (StringHelper.isSame(new_master_checksum, old_master_checksum))
		{
			LogHelper.debug (	VERBOSE		, this, "checkChecksums", "new checksums.master_checksum is UNCHANGED - we're finished"	,
					"old_master_checksum=", old_master_checksum	,
					"new_master_checksum=", new_master_checksum
					);
			return(Result.STOP);
		}
		
		LogHelper.debug (	true	, this, "checkChecksums", "new checksums.master_checksum is CHANGED - we've work to do"	,
				"old_master_checksum=", old_master_checksum	,
				"new_master_checksum=", new_master_checksum
				);
		
		return(Result.GO);
	}

	public Result doSectionDeltas()
	{
        LogHelper.debug (	VERBOSE	, this, "doSectionDeltas", "started"	);

		try
		{
	        // Set once any section has additions, changes or removals; it decides between GO and
	        // STOP at the end.
	        boolean is_changed	= false		;
	
	        for (String section : sections)
	        {
	        	AbstractDAB.instance.setUpdateStatus("updating: section: "+section);
	            LogHelper.debug (	VERBOSE	, this, "doSectionDeltas", "section=", section	);
	
	        	if (AbstractDAB.instance.isTerminating())
	        	{
	    			return(Result.STOP);
	        	}
	
	        	// A section missing from the new manifest is only logged, and the loop moves on to
	        	// the next section.
	        	JSONObject new_sectiond	= ItemJSON.getJSONObject(this.new_checksumd, section)	;
	        	if (null != new_sectiond)
	        	{
	            	int itype;
	
	            	// Maps the section name to the type number that DB.queryChecksums expects: 0
	            	// locations, 1 themes, 2 files.
	            	if (StringHelper.isSame(section, SECTION_LOCATIOND))
	            		itype	= 0;
	            	else
	            	if (StringHelper.isSame(section, SECTION_THEMED))
	            		itype	= 1;
	            	else
	            	if (StringHelper.isSame(section, SECTION_FILED))
	            		itype	= 2;
	            	else
	            	{
	            		LogHelper.error(true, this, "doSectionDeltas", "UNEXPECTED unknown section - ignoring", "section=", section);
	
	            		continue;
	            	}
	
	                LogHelper.debug (	true, this, "doSectionDeltas", "section=", section, "itype=", itype						);
	            	
	            	DB ddb							=  DB.instance()											;
	            	String locale					= ddb.getCurrentLocale()									;
	            	SQLiteDatabase db				= ddb.getReadableDatabase()									;
	            	HashMap<String, String> old_sectiond	;
	
	            	// The stored checksums are read while holding the DB instance's lock. A null
	            	// result skips the section with no updates or removals.
	            	synchronized (ddb)
	    			{
	            		old_sectiond				= DB.instance().queryChecksums(db, locale, itype)			;
	            		if (null == old_sectiond)
	            		{
	            			LogHelper.error (	true	, this, "doSectionDeltas", "BIG PROBLEM: this.old_checksumd.sectiond is empty???"	,
    						"section="	, section
    						);
	            			continue ;
	            		}
	    			}
	
	                // Makes the full dump of both section maps happen at most once per section, at
	                // the first entry with a null checksum.
	                boolean 	once					= false				;
	
	                List<String> guids					= new ArrayList<String>();
	                {
	                	Iterator keys					= new_sectiond.iterator();
		            	while (keys.hasNext())
		            	{
		            		String new_guid				= (String) keys.next();
		            		
		            		if (AbstractDAB.instance.isTerminating())
		            		{
		            			return(Result.STOP);
		            		}
		
		            		String new_checksum			= ItemJSON.getStringForKey(new_sectiond, new_guid, null)						;
		
		            		if (null == new_checksum)
		            		{
		            			LogHelper.debug (	true, this, "doSectionDeltas(update)", "MINOR PROBLEM: checksum was null for guid - don't expect this to happen?"	,
		            					"section="	, section									,
		            					"guid="		, new_guid									,
		            					"has_key="	, new_sectiond.has(new_guid)					,
		            					"inner="	, new_sectiond.map.get(new_guid)
		            					);
	        					if (!once)
	        					{
	        						once	= true;
	        						LogHelper.debug (	true, this, "old_sectiond=", old_sectiond, "new_sectiond=", new_sectiond);
	        					}
		            			continue;
		            		}
	
		            		String old_checksum;
	
	            			// The database keys file checksums by the MD5 of the file name, passed
	            			// through guid2guid, so the new name is converted the same way before
	            			// lookup.
	            			if (itype == 2) {
	            				// convert guid to MD5 to act as lookup for filed-checksumd objects (which are md5-hashed)
	            				old_checksum			= old_sectiond.get(StringHelper.guid2guid(StringHelper.MD5(new_guid)));
	            			} else 
	            				old_checksum			= old_sectiond.get(new_guid )	;
	
		            		// An entry absent from the database gives a null old checksum, which
		            		// differs from the new one, so new entries and changed entries both
		            		// land in guids.
		            		if (!StringHelper.isSame(new_checksum, old_checksum))
		            		{
		    	                LogHelper.debug (	true, this, "section="	, section						,
		    	                								"guid="		, new_guid						,
		    	                								"old_checksum="	, old_checksum					,
		    	                								"new_checksum="	, new_checksum
														);
		            			guids.add(new_guid);
		            		}
		            	}
	                }
	
	            	if (!guids.isEmpty())
	            	{
	            		is_changed				= true				;
		    			Result result			= Result.GO			;
	
	            		if (StringHelper.isSame(section, SECTION_LOCATIOND))
	            			result				= this.updateSectionLocationd(guids)	;
	                	else
	
	                	if (StringHelper.isSame(section, SECTION_FILED))
	                		result				= this.updateSectionFiled(guids)		;
	                	else
	
	            		if (StringHelper.isSame(section, SECTION_THEMED))
	                		result				= this.updateSectionThemed(guids)		;
	                	else
	                		LogHelper.error(true, this, "doSectionDeltas", "DEC24", "section="  , section, "WHAT?????"	);
	
	                	// The first non-GO result from an update method ends the whole pass; later
	                	// sections and this section's removals are not processed.
	                	if (result != Result.GO)
	                	{
	                	    return result;
	                	}
	            	}
	
	                // Second pass over the stored checksums: a key whose checksum in the new
	                // manifest is missing or empty is queued for removal.
	                List<String> _guids			= new ArrayList<String>();
	                {
	            		for (Map.Entry<String, String> entry : old_sectiond.entrySet())
	            		{
	            			if (AbstractDAB.instance.isTerminating())	{
				            	return(Result.STOP);
	            			}
	            			String  old_guid		= entry.getKey(  );
	            			String  old_checksum	= entry.getValue();
	
	            			// Stored entries with a null checksum are neither kept track of nor
	            			// removed; they are logged and skipped.
	            			if (null == old_checksum)
	            			{
								LogHelper.debug (	true, this, "doSectionDeltas(remove)", "MINOR PROBLEM: checksum was null for guid - don't expect this to happen?"	,
										"section="	, section									,
										"guid="		, old_guid
										);
	            				continue;
	            			}
	
		            		String new_checksum			= ItemJSON.getStringForKey(new_sectiond, old_guid, null)						;
	            			if (StringHelper.isEmpty(new_checksum))
	            			{	// no longer listed in the new checksums - remove it
	        					_guids.add(old_guid);	                    	
	            			}
	            		}
		            }
	
	            	if (!_guids.isEmpty())
	            	{
	            		is_changed				= true				;
		    			Result result			= Result.GO			;
	            		
	            		if (StringHelper.isSame(section, SECTION_LOCATIOND))
	            			result				= this.deleteSectionLocationd(_guids)	;
	                	else
	                	if (StringHelper.isSame(section, SECTION_FILED))
	                		result				= this.deleteSectionFiled(_guids)		;
	                	else
	            		if (StringHelper.isSame(section, SECTION_THEMED))
	                		result				= this.deleteSectionThemed(_guids)		;
	                	else
	                		LogHelper.error(true, this, "doSectionDeltas", "DEC24", "section="  , section, "WHAT?????"	);
	
	                	// As with updates, a non-GO removal result aborts the remaining sections.
	                	if (result != Result.GO)
	                	{
	                	    return result;
	                	}
	            	}
	            	
	        	} else {

	        			LogHelper.error (	true	, this, "doSectionDeltas", "BIG PROBLEM: this.new_checksumd.sectiond is empty???"	, "section="	, section	);
	        	}
	        }
			// STOP here means nothing differed in any section, which makes _run skip cleanup.
			return(is_changed ? Result.GO : Result.STOP);
		
		} finally {

	        LogHelper.debug (	VERBOSE	, this, "doSectionDeltas", "finished"	);
		}
	}

	/**
	 * Downloads the given locations in batches of 100 and adds or updates them.
 	 * @param guids
 	 * @return
	 */
	public Result updateSectionLocationd(List<String> guids)
	{
        LogHelper.debug (	false	, this, "updateSectionLocationd", "guids=", guids	);

        // Requests at most 100 guids per call. For 250 guids the batches are 0-100, 100-200 and
        // 200-250.
        int gbunch	= 100;

        for (int gstart=0; gstart < guids.size(); gstart += gbunch)
        {
            int gend	= Math.min(gstart + gbunch, guids.size());
            List<String> sguids	= guids.subList(gstart, gend);

			String url		= this.dbUpdateLocationsURL()+"?guids="+StringHelper.join(sguids, ",")	;

            AbstractDAB.instance.setUpdateStatus("updating listings: "+gstart+"-"+gend+" of "+guids.size());
            JSONArray lds  	= DABIO.loadJSONArrayFromURL(url);

            LogHelper.debug (	false	, this, "updateSectionLocationd", "url=", url, "lds=", lds	);

            // A failed batch download returns ERROR at once; locations from earlier batches stay
            // applied.
            if (lds == null)
            {
                return Result.ERROR;
            }
            for (int ldi=0; ldi<lds.length(); ldi++)
            {
                try {
                    JSONObject ld	= lds.getJSONObject(ldi);

                    // guid and title are read before the location is stored, so an item lacking
                    // either throws JSONException and is skipped without being added.
                    String guid					= ld.getString("guid" );
                    String title  				= ld.getString("title");

					// add (or update) the location
                    LocationManager.instance().addOrUpdateLocation(ld);

                    // Waits 250 ms after each location while any activity is being created, which
                    // spreads the updates out.
                    try {
						// delay the update while any activities are being created
                    	if (AbstractDAB.activityCreatingCount() > 0)
	                        Thread.sleep(250);
                    } catch (InterruptedException x) {}

                    LogHelper.debug ( true	, this, "updateSectionLocationd", "updated", 
							"guid=", ld.getString("guid"), "creating=", AbstractDAB.activityCreatingCount()	);

                    // Status shows the batch range and the running position gstart+ldi within the
                    // full list.
                    AbstractDAB.instance.setUpdateStatus("updating listing: "+gstart+"-"+gend+"/"+(gstart+ldi)+" of "+guids.size());
                }
                catch (JSONException x)
                {
                    LogHelper.error (	true	, this, "updateSectionLocationd", "unexpected exception"	, x	);
                }
            }
        }

        return(Result.GO);
	}

	/**
	 *
	 * @param guids
	 * @return
	 */
	public Result updateSectionThemed(List<String> guids)
	{
        LogHelper.debug (	false	, this, "updateSectionThemed", "guids=", guids	);

        // Uses the same 100-per-request batching as updateSectionLocationd.
        int gbunch	= 100;

        for (int gstart=0; gstart < guids.size(); gstart += gbunch)
        {
            int gend	= Math.min(gstart + gbunch, guids.size());
            List<String> sguids	= guids.subList(gstart, gend);

			String url		= this.dbUpdateThemesURL()+"?guids="+StringHelper.join(sguids, ",")	;

            AbstractDAB.instance.setUpdateStatus("updating themes: "+gstart+"-"+gend+" of "+guids.size());
            JSONArray tds  	= DABIO.loadJSONArrayFromURL(url);

            LogHelper.debug (	true, this, "updateSectionThemed", "url=", url, "tds=", tds	);

            // A null batch response returns ERROR and leaves earlier batches applied.
            if (tds == null)
            {
                return Result.ERROR;
            }
            for (int tdi=0; tdi<tds.length(); tdi++)
            {
                try {
                    JSONObject td = tds.getJSONObject(tdi);
                    // The theme is stored before guid and title are read for logging, so a missing
                    // title only causes a logged exception after the update.
                    ThemeManager.instance().addOrUpdateTheme(td);

                    LogHelper.debug ( true  , this, "updateSectionThemed", "updated", "guid=", td.getString("guid"), "title=", td.getString("title")	);

                    AbstractDAB.instance.setUpdateStatus("updating theme: "+gstart+"-"+gend+"/"+(gstart+tdi)+" of "+guids.size());
                }
                catch (JSONException x)
                {
                    LogHelper.error (	true	, this, "updateSectionThemed", "unexpected exception"	, x	);
                }
            }
        }
        return Result.GO;
	}

	/**
	 *
	 * @param guids
	 * @return
	 */
	public Result deleteSectionLocationd(List<String> guids)
	{
        LogHelper.debug (	true, this, "deleteSectionLocationd", "guids=", guids	);

        // Removes each location by its guid, one call per entry; the method always returns GO.
        for (String guid : guids)
        {
        	LocationManager.instance().removeLocationByGUID(guid);
        }
        return(Result.GO);
	}

	/**
	 *
	 * @param guids
	 * @return
	 */
	public Result deleteSectionThemed(List<String> guids)
	{
        LogHelper.debug (	true, this, "deleteSectionThemed", "guids=", guids	);

        // Removes each theme by its guid; the method always returns GO.
        for (String guid : guids)
            ThemeManager.instance().removeThemeByGUID(guid);

        return(Result.GO);
	}

	/**
	 *
	 * @param _names
	 * @return
	 */
	public Result updateSectionFiled(List<String>_names)
	{
        LogHelper.debug (	false, this, "updateSectionFiled", "names=", _names		);
    	// Reads the filed section again from new_checksumd to get each file's checksum; without it
    	// the method returns ERROR before touching any file.
    	JSONObject new_sectiond 	= ItemJSON.getJSONObject(new_checksumd, "filed");

        if (null == new_sectiond)
    	{
			LogHelper.error (	true	, this, "updateSectionFiled", "BIG PROBLEM: this.new_checksumd.sectiond is empty???"	, "section="	, "filed"	);
			return(Result.ERROR);
    	}

    	DB ddb = DB.instance();

        for (String name : _names)
        {
            String checksum = null;
            try {
              // Any failure to read the checksum leaves it null, and that file is then skipped.
              checksum	= new_sectiond.getString(name);
            } catch (Exception x) {
        		LogHelper.error 	(true, this, "updateSectionFiled", "ignoring unexpected exception="		, x		);

            }
            if (null == checksum) {	// UNEXPECTED!
            	LogHelper.error (	true, this, "updateSectionFiled"			, "UNEXPECTED!"		, "name=", name, "checksum=", checksum		);
				continue;
            }
            // Names that resolve outside the data folder are skipped before any download or
            // database write.
            if (!isInsideBasePath(name)) {
            	LogHelper.error (	true, this, "updateSectionFiled"			, "file name outside data folder - ignoring"		, "name=", name		);
				continue;
            }


    		// The DB instance's lock is held across both the download and the database record, so
    		// other code that locks the same instance waits for each file.
    		synchronized (ddb) {
                try {
                	SQLiteDatabase db		= ddb.getWritableDatabase()							;
                	String src_url			= this.makeURL(name)								;
        			String dst_file			= this.makePath(name)								;

                	LogHelper.debug (	true, this, "DOWNLOAD", "src_url=", src_url, "dst_file=", dst_file	);

                    AbstractDAB.instance.setUpdateStatus("updating file: "+name);

    				// Only ERROR ends the section; UPDATED and UNCHANGED both go on to record the
    				// checksum.
    				DABIO.DownloadResult r	= DABIO.loadFromURLIntoFile(src_url, dst_file, 22)	;
        			if (r == DABIO.DownloadResult.ERROR) {
                		LogHelper.error (	true	, this, "updateSectionFiled", "error downloading file -- stopping", "name=", name, "checksum=", checksum	, "src_url=", src_url, "dst_file=", dst_file	);
        				return(Result.ERROR);
        			}
                    // Recording the checksum after a successful download makes the next comparison
                    // see this file as current.
                    ddb.addOrUpdateFile	(db, name, checksum)										;
                }
                catch (Exception x)
                {
            		LogHelper.error 	(true, this, "updateSectionFiled", "ignoring unexpected exception="		, x		);
                }
    		}

			// A 75 ms pause between files, taken outside the DB lock.
			try {
	        	LogHelper.debug(true, this, "sleeping", "thread=", Thread.currentThread().getId())	;
	            Thread.sleep(75, 0);
	        }
	        catch (InterruptedException x)
	        {
	        }
        }
        return(Result.GO);
	}

	/**
	 *
	 * @param _names
	 * @return
	 */
	public Result deleteSectionFiled(List<String>_names)
	{
		return(Result.GO);
	}

	public String dbUpdateLocationsURL()
	{
		return("http://"+AbstractApp.instance.getDestinationID()+".content-host.example/api/locations/");
	}

	public String dbUpdateThemesURL()
	{
		return("http://"+AbstractApp.instance.getDestinationID()+".content-host.example/api/themes/");
	}

	/**
	 * Promotes the new manifest and removes .zip files from the l folder; it is called only after
	 * every section returned GO.
	 */
	public Result cleanup()
	{
		String from_file	= this.makePath(FILE_NEW_CHECKSUMS);
		String to_file		= this.makePath(FILE_CHECKSUMS);

		AbstractDAB.instance.setUpdateStatus("Copy new checksums");

		// A failed copy returns ERROR, so databaseHasBeenUpdated is not called and the old
		// manifest stays in place.
		if (!DABIO.copyFile(from_file, to_file))
		{
			LogHelper.error (	true	, this, "cleanup", "could not rename files"						,
											"from_file=", from_file									,
											"to_file="	, to_file									)
					;
			return(Result.ERROR);
		}
		AbstractDAB.instance.setUpdateStatus("Cleanup ZIP");
		// DELETE ALL ZIP FILES IN L directory
		String[] files = DABIO.listDirectory(this.makePath(DABUpdateDB.DIR_L))	;
		// Only entries ending in .zip are removed; everything else in the folder is left alone.
		for (int fi=0; fi<files.length; fi++)
		{
			if (!files[fi].endsWith(".zip"))
				continue;

			LogHelper.debug (	VERBOSE	, this, "cleanup", "delete zipfile="	, files[fi]	);

			DABIO.removeFile(files[fi])				;
		}
    	LogHelper.debug (	true	, this, "cleanup", "new checksums is in place - ready to relaunch DB", "from_file=", from_file, "to_file="	, to_file	)  ;

		// Note: calling databaseHasBeenUpdated() is the caller's responsibility
		AbstractDAB.instance.setUpdateStatus("Post cleanup");
		return(Result.GO);
	}

    /**
     * Market version data taken from the android_code, android_version and android_url fields of
     * the new manifest.
     */
    public static class AndroidMarketVersion
    {
        public int              code         ;
        public String           version      ;
        public String           url          ;

        public String toString()
        {
            return("AndroidMarketVersion[version="+this.version+";code="+this.code+";url="+this.url+"]");
        }
    }

    /**
     * GO lets the next step run. _run treats STOP (nothing to do) and ERROR (failure) the same
     * way: it logs the result and ends the cycle.
     */
    enum Result {GO, STOP, ERROR};
}
