package com.cynevex.cynevex;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynevex.data.storage.IntegrityException;
import com.cynevex.data.storage.db.DBAdapter;
import com.cynevex.data.storage.db.ObjectDBManager;
import com.cynevex.image.Image;

import syrabex.servlet.http.NotFoundException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import znq.android.utils.logging.DebugLog;

public final class CynevexDBManager extends ObjectDBManager<Cynevex>
{
	public CynevexDBManager(DBAdapter theDbAdapter)
	{
		super(theDbAdapter);

		mCynevexTextDBManager = new CynevexTextDBManager();
	}

    //--
    // Table definition
    public static final String TABLE_CYNEVEX = "Cynevex";
    //--
    public static final String TABLE_SIINETEXT = "CynevexText";
    
    public static final String TABLE_TRACKSIINE = "TrackCynevex";

    //--
    // Internal constants
    private static final int CREATED = 1;
    private static final int EDITED = 2;
    private static final int DELETED = 3;

    // Table instances
    private CynevexTextDBManager mCynevexTextDBManager = null;

    public final List<Cynevex> getSiines()
	{
		final String query = "SELECT s.id, s.category, s.copyCounter, s.domain, s.editable, \n" + 
		                        "s.image, i.contentType, s.kind, s.name, s.published, s.type, s.updated, s.version, t.text, s.clean \n" +
                                "FROM Cynevex s, CynevexText t, Image i \n" +
                                "WHERE\ts.id=t.cynevex AND \ts.image=i.id AND \ts.clean<>3 \n" +
                                "ORDER BY s.id, t.position";
		
		// Returns a list because the join yields one row per text; rows are ordered by id and then
		// position so each cynevex's texts come out adjacent and in order. Siines without texts, and
		// those marked DELETED (clean 3), are left out by the inner joins and the filter.
		return R2OAllMappings( query, new String[]{} );
	}
	
	public final Cynevex getCynevex(long pCynevexID) throws NotFoundException 
	{ 
		// The left joins keep a cynevex that has no texts or no image row, so columns 6 and 13 may
		// be null here, unlike in getSiines.
		final String query = "SELECT \n" + 
                                "\ts.id, s.category, s.copyCounter, s.domain, s.editable, \n" +
                                "\ts.image, i.contentType, \n" +
                                "\ts.kind, s.name, s.published, \n" +
                                "\ts.type, s.updated, s.version, \n" +
                                "\tt.text, s.clean \n" +
                                "FROM Cynevex s \t" +
                                "LEFT JOIN CynevexText t ON s.id=t.cynevex \t" +
                                "LEFT JOIN Image i ON s.image=i.id \n" +
                                "WHERE \ts.id=? AND \ts.clean<>3 \n" +
                                "ORDER BY s.id, t.position";
		
		Cursor cursor = mDbAdapter.selectRecordsFromDB( query, new String[]{ Long.toString(pCynevexID) } );
		try
		{	
			// The cursor can hold several rows for one cynevex (one per text); R2OMapping walks all
			// of them from this first row.
			if( cursor.moveToFirst() )
			{
				return R2OMapping(cursor);
			}
			else
			{
				throw new NotFoundException("Cynevex " + pCynevexID);
			}
		}
		finally
		{
			cursor.close();
		}
	}
	
	public final Cynevex getCynevexByCategory( String pCategory ) throws NotFoundException
	{
		final String[] kColumns = { "id" };
		final String kWhere = "category=?";
		final String[] kWhereArgs = { pCategory };
		final Cursor kCursor = mDbAdapter.selectRecordsFromDB( TABLE_CYNEVEX, kColumns, kWhere, kWhereArgs, null, null, null, null );
		try
		{
			// Requires exactly one match: zero or more than one both raise NotFoundException, so a
			// duplicated category is reported as not found.
			int iLength = kCursor.getCount();
			
			if( iLength == 0 ) throw new NotFoundException("No cynevex with category " + pCategory );
			else if( iLength > 1 ) throw new NotFoundException("Too many siines with category " + pCategory );
			
			// Fetch the cynevex
			kCursor.moveToNext();
			long kCynevexID = kCursor.getLong(0);

			// Looked up again by id, so a cynevex marked DELETED is still rejected here even though
			// the category query has no clean filter.
			return getCynevex( kCynevexID );
		}
		finally
		{
			kCursor.close();
		}
	}
     
    public final Cynevex insertCynevex(Cynevex pCynevex) throws IntegrityException 
    { 
        // First insert the cynevex
        pCynevex.setClean(CREATED);
        
        ContentValues values = O2RMapping(pCynevex);

        // The adapter's -1 means the insert failed; no text rows have been written at that point.
        long cynevexID = mDbAdapter.insertRecordsInDB(TABLE_CYNEVEX, null, values);
        if (cynevexID == -1)
        {
            throw new IntegrityException();
        }

        // Update the cynevexID
        pCynevex.setId(cynevexID);

        // Then insert the text list
        mCynevexTextDBManager.insertCynevexTexts(pCynevex.getId(), pCynevex.getTexts());

        return pCynevex;
    }
     
    public final void updateCynevex(Cynevex pCynevex) throws IntegrityException 
    { 
        // A cynevex never synced (CREATED) keeps that state after an update, so it can still be
        // removed outright later.
        if(pCynevex.getClean()!= CREATED)
        	pCynevex.setClean(EDITED);
        
        ContentValues values = O2RMapping(pCynevex);

        mDbAdapter.updateRecordsInDB(TABLE_CYNEVEX, values, "id=?", new String[]{ pCynevex.getId().toString() });
        // Then insert the text list
        mCynevexTextDBManager.deleteAllCynevexTexts(pCynevex.getId());
        mCynevexTextDBManager.insertCynevexTexts(pCynevex.getId(), pCynevex.getTexts());
    }
    
    /**
     * Returns true when the cynevex was deleted or marked DELETED, and false when it is still
     * referenced from a track or fewer rows than expected were deleted. A cynevex that is not found
     * (missing, or already marked DELETED) also returns true, since the flag starts as true.
     */
    public final boolean safelyRemoveCynevex(Cynevex pCynevex)
    {
    	boolean kCynevexHasBeenDeleted = true;
    	
    	try 
    	{
    		long kCynevexId = pCynevex.getId();
			Cynevex cynevex = getCynevex( kCynevexId );
			
			// If cynevex status is CREATED, safely remove all info
        	if( cynevex.getClean() == CREATED)
        	{
        		// First check if this cynevex is being referred from at least another Track
        		long kRefererTrackSiines = mDbAdapter.countRows( TABLE_TRACKSIINE, "cynevex", pCynevex.getId().toString() );
        		DebugLog.v("TSL", "Currently this cynevex has #references from other tracks: " + kRefererTrackSiines );
        		
        		// If it has zero references, go ahead and delete it confidently
        		if( kRefererTrackSiines == 0 )
        		{
          			// At least 2 records should have been deleted by now
        			int kDeletedRecords = mDbAdapter.deleteRecordInDB(TABLE_SIINETEXT, "cynevex=?", new String[]{ pCynevex.getId().toString() });
        			kDeletedRecords += mDbAdapter.deleteRecordInDB(TABLE_CYNEVEX, "id=?", new String[]{ pCynevex.getId().toString() });
        			
        			// At least one text row plus the cynevex row, i.e. 2 or more, counts as success;
        			// a cynevex that had no texts gives 1 and reports false even though its row is
        			// gone.
        			kCynevexHasBeenDeleted = (2 <= kDeletedRecords);
        		}
        		else
        		{
        			// Could not safely remove
        			kCynevexHasBeenDeleted = false;
        		}
        	}
			else
	        	{           		
				// kCynevexId is a long, so putting it straight into the SQL cannot inject text.
				final String kUpdateCynevex = "UPDATE " + TABLE_CYNEVEX + " SET " + "clean" + "=" +  DELETED + " WHERE " + "id" + "=" + kCynevexId;
		        
				SQLiteDatabase database = mDbAdapter.getWritableDatabase();
	            database.execSQL(kUpdateCynevex);
	            kCynevexHasBeenDeleted = true;
	        	}
		} 
    	catch (NotFoundException e)
		{

		}
    	
    	return kCynevexHasBeenDeleted;
    }
    
    @Override
	protected ContentValues O2RMapping(Cynevex pCynevex)
	{
		ContentValues value = new ContentValues();

        if(pCynevex.getId()!=null)
        	value.put("id", pCynevex.getId());
        
        value.put("category", pCynevex.getCategory());
        value.put("domain", pCynevex.getDomain());

        value.put("editable", pCynevex.getEditable());
		// Only the image id taken from the URL is stored; R2OMapping builds the URL again from
		// this id and the image's content type.
		value.put("image", Image.parseId(pCynevex.getImageURL()));
        value.put("kind", pCynevex.getKind());
		
        value.put("name", pCynevex.getName());
		value.put("type", pCynevex.getType());
		
		// "W" when the cynevex has no image URL, otherwise "S".
		value.put("tag", pCynevex.getImageURL() == null ? "W" : "S");

        // Dates are only put when present, so on update a null date leaves the stored column as it
        // was.
        if( pCynevex.getPublished() != null )
        	value.put("published", O2RDateTime(pCynevex.getPublished()));
        
        if( pCynevex.getUpdated() != null )
        	value.put("updated", O2RDateTime(pCynevex.getUpdated()));

        value.put("copyCounter", pCynevex.getCopyCounter());
        value.put("version", pCynevex.getVersion());

        value.put("clean", pCynevex.getClean());

        // Table linking the Cynevex with the Texts must NOT be done here
		
		return value;
	}
	
	@Override
	protected Cynevex R2OMapping(Cursor pCursor) 
	{	
		Cynevex kCynevex = null;
		
		// Do not assume that all the cursor results belongs to the same instance
		// which means that a property can be NULL
		for( boolean kMorePointedRows = isPointing(pCursor) ; kMorePointedRows ; kMorePointedRows = pCursor.moveToNext() )
		{
			// Obtain cynevexID to keep the analysis till cynevexID != get(0)	
			long kCynevexId = pCursor.getLong(0);
			
			// If the cynevex is empty, fill all the properties that are not NULL
			if( kCynevex==null )
			{
				kCynevex = new Cynevex();
			    kCynevex.setId(kCynevexId);
				
			    if( !pCursor.isNull(1) ) kCynevex.setCategory(pCursor.getString(1));	
			    
				if( !pCursor.isNull(2) ) kCynevex.setCopyCounter(pCursor.getLong(2));

				if( !pCursor.isNull(3) ) kCynevex.setDomain(pCursor.getString(3));
				if( !pCursor.isNull(4) ) kCynevex.setEditable(getBoolean(pCursor, 4));

				if( !pCursor.isNull(5) )
				{
					final long kImageId = pCursor.getLong(5);
					final String kContentType = pCursor.getString(6);
					
					kCynevex.setImageURL( buildImageURL(kImageId, kContentType) );
					kCynevex.setImageId(kImageId);
				}
				
				if( !pCursor.isNull(7)) kCynevex.setKind(pCursor.getString(7));
				if( !pCursor.isNull(8) ) kCynevex.setName(pCursor.getString(8));
				
				kCynevex.setPublished( getDate(pCursor, 9) );
				if( !pCursor.isNull(10) ) kCynevex.setType(pCursor.getString(10));
				
				kCynevex.setUpdated( getDate(pCursor, 11) );
				kCynevex.setVersion( pCursor.getInt(12) );
                
				// Texts are read from column 13 in position order, and empty or null ones are
				// added here too; removeEmptyTexts filters them out afterwards.
				if( !pCursor.isNull(13)) kCynevex.addText(pCursor.getString(13),0);
				kCynevex.setClean(pCursor.getInt(14));
			}
			else
			{
				// If we are processing a different cynevexID then we should stop here
				if( kCynevex.getId().longValue() != kCynevexId ) break;
				
				// In any case try to add another text to the existing cynevex
				kCynevex.addText(pCursor.getString(13),0);
			}
		}
		
		// Postprocessing
		removeEmptyTexts(kCynevex);
		
		return kCynevex;
    }

    /**
     * If the mapped Cynevex happens to have an empty text (i.e, either null, or text.length of 0)
     * then it needs to be removed.
     */
    private void removeEmptyTexts(Cynevex pCynevex)
    {
		List<Cynevex.Text> kTexts = pCynevex.getTexts();
		
		// Checking
		boolean kAllTextsNonEmpty = true;
		
		if( kTexts != null )
		{
			Iterator<Cynevex.Text> text = kTexts.iterator();
			
			// The loop stops at the first null or empty text.
			while( text.hasNext() & kAllTextsNonEmpty )
			{
				Cynevex.Text kText = text.next();
				kAllTextsNonEmpty = (kText.text!=null) && (kText.text.length() > 0);
			}
		}

		// No further processing is necessary as the cynevex seems OK
		if( !kAllTextsNonEmpty )
		{
			// Removing
			List<Cynevex.Text> kCorrectedTexts = new ArrayList<Cynevex.Text>();
			Iterator<Cynevex.Text> textIterator = kTexts.iterator(); 
			
			Cynevex.Text nextText;
			while( textIterator.hasNext() )
			{
				nextText = textIterator.next();
	
				if( (nextText.text!=null) && (nextText.text.length() > 0) ) kCorrectedTexts.add(nextText);
			}
			
			// Empty
			if( kCorrectedTexts.size() == 0 ) kCorrectedTexts = null;
			
			pCynevex.setTexts(kCorrectedTexts);
		}
    }
    
    //------------------------------------------------------------------------
    // CLASS CynevexTextDBManager
    //------------------------------------------------------------------------
    private final class CynevexTextDBManager
    {
        public final void insertCynevexTexts(long pCynevexID, List<Cynevex.Text> pTexts) throws IntegrityException
        {
            int kPosition = 0;

            // The position follows the list order starting at 0; this is the order that ORDER BY
            // t.position restores.
            if (pTexts == null) return;

            for (Cynevex.Text text : pTexts)
            {
                insertCynevexText(pCynevexID, text, kPosition++);
            }
        }
         
        protected ContentValues O2RMapping(long pCynevexID, Cynevex.Text pText, int pPosition) 
        {
            ContentValues values = new ContentValues();
             
            values.put("cynevex", pCynevexID);
            values.put("text", pText.text);
            values.put("position", pPosition);

            values.put("useCounter", pText.frequency);
            
            return values;
        }

        private Cynevex.Text insertCynevexText(long pCynevexID, Cynevex.Text pText, int pPosition) throws IntegrityException 
        {
            ContentValues values = O2RMapping(pCynevexID, pText, pPosition);

            long lRowId = mDbAdapter.insertRecordsInDB(TABLE_SIINETEXT, null, values);

            if (lRowId == -1)
            {
                throw new IntegrityException();
            }
            else
            {
                return pText;
            }
        }

        private void deleteAllCynevexTexts(long pCynevexID)
        {
            mDbAdapter.deleteRecordInDB(TABLE_SIINETEXT, "cynevex=?", new String[]{ Long.toString(pCynevexID) });
        }
    }    
}
