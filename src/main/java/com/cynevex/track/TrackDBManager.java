package com.cynevex.track;

import android.content.ContentValues;
import android.database.Cursor;

import com.cynevex.data.storage.IntegrityException;
import com.cynevex.data.storage.db.DBAdapter;
import com.cynevex.data.storage.db.ObjectDBManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import znq.android.utils.logging.DebugLog;

public final class TrackDBManager extends ObjectDBManager<Track>
{
	/**
	 * Special column to mark which tracks has to be updated and which don't.
	 */
	private static final int CREATED = 1;
	private static final int EDITED = 2;
	private static final int DELETED = 3;
	
    public final static String TABLE_TRACK = "Track";
    public final static String TABLE_TRACKSIINE = "TrackCynevex";
    
    /** Manages the TrackCynevex rows of the tracks. */
    private TrackCynevexDBManager mTrackCynevexDBManager = new TrackCynevexDBManager(); 
    
    public TrackDBManager(DBAdapter dbAdapter)
    {
        super(dbAdapter);
    }
    
    public final List<Track> getTracks()
    {
    	// The inner join drops tracks without siines; ordering by id lets R2OAllMappings group
    	// consecutive rows into one track.
    	final String sqlQuery = "SELECT t.id, t.category, t.copyCounter, t.domain, t.kind, \n" +
    			"t.name, t.published, t.type, t.updated, t.version, s.cynevex, t.clean  \n" +
    			"FROM Track t, TrackCynevex s \n" +
    			"WHERE \tt.clean<>3 AND" +
    			"\t\tt.id=s.track \n" +
    				"ORDER BY t.id, s.position";
    	return R2OAllMappings(sqlQuery, new String[0]);
    }
    
    /**
     * Returns all tracks related to the given module.
     * @param module Module name to filter the tracks.
     * @return List of tracks ordered by position inside the module.
     */
    public final List<Track> getTracks(final String module)
    {
    	DebugLog.logMethodVerbose(module);
    	//Get Tracks first ensuring the list is is order as seen in the Module
    	String sqlQuery = "SELECT \n" +
    			"\tt.id, t.category, t.copyCounter, t.domain, t.kind, \n" +
    			"\tt.name, t.published, t.type, t.updated, t.version, t.clean \n" +
    			"FROM Module m, ModuleTrack mt, Track t \n" +
    				"WHERE \n" +
    				"\tm.name=? AND\n" +
    				"\tm.id=mt.module AND\n" +
    				"\tmt.track=t.id AND \n" +
    				"\tt.clean<>3 \n" +
    				"ORDER BY mt.position, t.id" ;
    	Cursor cursor = mDbAdapter.selectRecordsFromDB(sqlQuery, new String[] { module });
    	// A LinkedHashMap keeps the module order of the first query while allowing lookup by id in
    	// the second.
    	final Map<Long, Track> tracks = new LinkedHashMap<Long, Track>(); 
    	try 
    	{
    		boolean isOk = cursor.moveToFirst();
    		while(isOk)
    		{
    			DebugLog.v("Reading new track with id="+cursor.getLong(0)+" name="+cursor.getString(5));
    			final Track track = new Track();
    			track.setId(cursor.getLong(0));
    			track.setCategory(cursor.getString(1));
    			track.setCopyCounter(cursor.getLong(2));
    			track.setDomain(cursor.getString(3));
    			track.setKind(cursor.getString(4));
    			track.setName(cursor.getString(5));
    			track.setPublished(getDate(cursor, 6));
    			track.setType(cursor.getString(7));
    			track.setUpdated(getDate(cursor, 8));
    			track.setVersion(cursor.getInt(9));
    			track.setClean(cursor.getInt(10));
    			
    			tracks.put(track.getId(), track);
    			isOk = cursor.moveToNext();
    		}
    	}finally
    	{
    		cursor.close();
    	}
    	//Get siines for this tracks after
    	sqlQuery = "SELECT \n" +
    			"\tt.id, t.category, t.copyCounter, t.domain, t.kind, \n" +
    			"\tt.name, t.published, t.type, t.updated, t.version, ts.cynevex  \n" +
    			"FROM Module m, ModuleTrack mt, Track t, TrackCynevex ts \n" +
    				"WHERE \n" +
    				"\tm.name=? AND\n" +
    				"\tm.id=mt.module AND\n" +
    				"\tmt.track=t.id AND\n" +
    				"\tt.id=ts.track AND \n" +
    				"\tt.clean<>3 \n" +
    				"ORDER BY mt.position, t.id, ts.position" ;
    	cursor = mDbAdapter.selectRecordsFromDB(sqlQuery, new String[] { module });
    	try 
    	{
    		boolean isOk = cursor.moveToFirst();
    		while(isOk)
    		{
    			final Long trackId = cursor.getLong(0);
    			final Long cynevexId = cursor.getLong(10);
    			DebugLog.v("Adding new cynevex with id="+cynevexId+" to track with id="+trackId);
    			final Track track = tracks.get(trackId);
    			if(track != null)
    			{
    				track.addCynevex(cynevexId);
    			}else
    			{
    				// A cynevex row whose track was missing from the first query is treated as a
    				// hard error.
    				throw new NullPointerException(String.format("Track with id=%d not found", trackId));
    			}
    			isOk = cursor.moveToNext();
    		}
    	}finally
    	{
    		cursor.close();
    	}
    	return new ArrayList<Track>(tracks.values());
    }
    
    /**
     * Update a track and all its related Siines
     * @param track
     * @throws IntegrityException 
     */
    final public void updateTrack(Track track) throws IntegrityException
    {
    	updateTrack(track, track.getSiines());
    }
	
    /**
     * Update basic track info and replace its Siines with the given ones.
     *@param track 
     *@param siines 
     * @throws IntegrityException 
     */
    public void updateTrack(Track track, List<Long> siines) throws IntegrityException
    {
        // Tracks still CREATED stay CREATED so the sync posts them as new.
        if(track.getClean() != CREATED)
        {
        	/*A Track that has been created and it is not in the server, does not need to be marked
        	 * as EDITED. The sync will notice that this tracks locally created have to be treated
        	 * as new and it will post it to the server regardless anything else.
        	 */
        	track.setClean(EDITED);
        }
        ContentValues value = O2RMapping(track);
        String whereClause = "id=?";
        // Zero updated rows means the track is not stored, so no siines are rewritten.
        if(mDbAdapter.updateRecordsInDB(TABLE_TRACK, value, whereClause, new String[]{track.getId().toString()}) == 0)
        {
        	throw new IntegrityException();
        }
        //After updating Track Object, update also Siines
        mTrackCynevexDBManager.deleteAll(track);//Managed as a whole
        mTrackCynevexDBManager.insertAll(track, siines);
    }
	    
    /**
     * Retrieves the syntax track of the given module.
     * @param module
     * @return The syntax track of the module, or null if none is found.
     */
	public final Track getSyntaxTrack(final String module)
	{
		String sql = "SELECT \n" + 
				"\tt.id, t.category, t.copyCounter, t.domain, t.kind, \n" + 
				"\tt.name, t.published, t.type, t.updated, t.version, s.cynevex, t.clean  \n" +
				"FROM Module m, Track t LEFT OUTER JOIN TrackCynevex s ON t.id=s.track \n" +
				"WHERE \tt.clean<>3 AND " +
				"\tm.name=? AND " +
				"\tm.syntaxTrack=t.id\n" +
				"ORDER BY t.id, s.position";
		return getSingleTrack(sql, new String[]{module});
	}
	
    public final Track getTrack(Long trackId)
    {
    	final String sql = "SELECT \n" +
    							"  t.id, t.category, t.copyCounter, t.domain, t.kind, \n" + 
    								"  t.name, t.published, t.type, t.updated, t.version, s.cynevex, t.clean   \n" +
    								"FROM Track t LEFT OUTER JOIN TrackCynevex s ON t.id=s.track \n" +
    								"WHERE \tt.clean<>3 AND \tt.id=? \n" +
    								"ORDER BY t.id, s.position";
    	return getSingleTrack(sql, new String[]{trackId.toString()});
    }
    
    public final int removeCynevexFromTrack(Track track, Long cynevexId)
    {
    	try
		{
        	if(track.getClean() != CREATED)
        	{
            	track.setClean(EDITED);
        	}
			List<Long> cynevexIds = track.getSiines();
			// Removes by object, since cynevexId is a Long; duplicates lose only their first
			// occurrence.
			cynevexIds.remove(cynevexId);
			updateTrack(track);
			// Returns 1 on success and 0 when the track row is not found.
			return 1;
		} catch (IntegrityException e)
		{
			//Return failure
		}
    	return 0;
    }
    
    private Track getSingleTrack(String sql, String[] parameters)
    {
    	Cursor cursor = mDbAdapter.selectRecordsFromDB(sql, parameters);
    	try
    	{
    		// R2OMapping reads from the current row, so the cursor must be positioned first.
    		if(cursor.moveToFirst())
    		{
    			return R2OMapping(cursor);
    		}
    	}finally
    	{
    		cursor.close();
    	}
    	return null;
    }
    
	@Override
	protected ContentValues O2RMapping(Track track)
	{
		ContentValues value = new ContentValues();
		value.put("id", track.getId());
		value.put("category", track.getCategory());
		value.put("domain", track.getDomain());
		value.put("kind", track.getKind());
		value.put("name", track.getName());
		value.put("type", track.getType());
		// Without a published date, copyCounter, dates and version are not written, so an update
		// keeps their stored values.
		if(track.getPublished() != null)
		{
			value.put("copyCounter", track.getCopyCounter());
			value.put("published", O2RDateTime(track.getPublished()));
			value.put("updated", O2RDateTime(track.getUpdated()));
			value.put("version", Long.valueOf(track.getVersion()));
		}
		value.put("clean", track.getClean());
		return value;
	}

	@Override
	protected Track R2OMapping(Cursor dbRow)
	{
		Track track=null;
		boolean isOk = isPointing(dbRow);
		while(isOk)
		{
			long id = dbRow.getLong(0);
			if(track==null)
			{
				track = new Track();
				track.setId(id);
				track.setCategory(dbRow.getString(1));
				track.setCopyCounter(dbRow.getLong(2));
				track.setDomain(dbRow.getString(3));
				track.setKind(dbRow.getString(4));
				track.setName(dbRow.getString(5));
				track.setPublished(getDate(dbRow, 6));
				track.setType(dbRow.getString(7));
				track.setUpdated(getDate(dbRow, 8));
				track.setVersion(dbRow.getInt(9));
				// A null cynevex column comes from the outer join of a track with no siines.
				if(!dbRow.isNull(10))
				{
					track.addCynevex(dbRow.getLong(10));
				}
				track.setClean(dbRow.getInt(11));
			}else
			{//Another row of the same object
				if(track.getId().longValue() != id)
				{
					return track;//This is the next Track
				}else
				{//This row has the same Track Id of the previous one
					if(!dbRow.isNull(10))
					{
						track.addCynevex(dbRow.getLong(10));
					}
				}
			}
			isOk = dbRow.moveToNext();
		}
		return track;	
	}
	
	/**
	 * TrackCynevex DB Manager class.
	 * This class is specialized to manage TrackCynevex references.
	 */
	private final class TrackCynevexDBManager {
		/**
		 * Get a ContentValue object with the translation from Object to Row
		 * @param trackId
		 * @param cynevexId
		 * @param position
		 * @return ContentValue containing the object.
		 */
		protected ContentValues O2RMapping(long trackId, long cynevexId, int position)
		{
			ContentValues value = new ContentValues();
			value.put("track", trackId);
			value.put("cynevex", cynevexId);
			value.put("position", position);
			return value;
		}
		
	    private int deleteTrackCynevex(long trackId, long cynevexId) 
	    {
	    	return mDbAdapter.deleteRecordInDB(TABLE_TRACKSIINE, "track=? AND cynevex=?", new String[]{Long.toString(trackId), Long.toString(cynevexId)});
	    }
		
	    private void deleteAll(Track track) throws IntegrityException
	    {
	    	final String id = track.getId().toString();
		    mDbAdapter.deleteRecordInDB(TABLE_TRACKSIINE, "track=?", new String[]{id});
	    }
	    
		private void insertTrackCynevex(long trackId, long cynevexId, int position) throws IntegrityException
	    {
	    	ContentValues value = O2RMapping(trackId, cynevexId, position);
	    	if(mDbAdapter.insertRecordsInDB(TABLE_TRACKSIINE, null, value) == -1)
	    	{
	    		throw new IntegrityException();
	    	}
	    }
		
		private void insertAll(Track track, List<Long> siines) throws IntegrityException
		{
			int position = 0;
			for(long cynevex : siines)
			{
				// Positions start at 0 and follow the list order.
				insertTrackCynevex(track.getId(), cynevex, position++);
			}
		}
	}
}
