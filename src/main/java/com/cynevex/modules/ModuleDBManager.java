/*
 * Reads modules from the database for a pod, by name, or by an item one of their tracks holds;
 * writing is not supported, as O2RMapping throws. Module queries join Module with ModuleTrack,
 * giving one row per track. R2OMapping folds consecutive rows with the same module id into one
 * Module holding all its tracks.
 */
package com.cynevex.modules;

import android.content.ContentValues;
import android.database.Cursor;

import com.cynevex.data.storage.db.DBAdapter;
import com.cynevex.data.storage.db.ObjectDBManager;
import com.cynevex.cynevex.Cynevex;

import syrabex.lang.NotImplementedException;

import java.util.ArrayList;
import java.util.List;

public final class ModuleDBManager extends ObjectDBManager<com.cynevex.module.Module>
{

	public static final String TABLE_MODULE = "Module";
	public static final String TABLE_MODULETRACK = "ModuleTrack";

	public ModuleDBManager(DBAdapter theDbAdapter)
	{
		super(theDbAdapter);
	}

	public final List<com.cynevex.module.Module> getModules(String thePodName)
	{
		// Rows with clean equal to 3 are left out. Ordering by module position, then track
		// position, keeps each module's rows adjacent, which R2OMapping's grouping relies on, and
		// keeps its tracks in order.
		return R2OAllMappings("SELECT m.id, m.name, m.clean, m.published, m.type, m.updated, m.version, m.syntaxTrack0, m.syntaxTrack1, m.category, m.domain, m.kind, m.type, mt.track \n" +
		"FROM Pod p, Module m, ModuleTrack mt \n" +
		"WHERE m.clean<>3 AND p.id=m.pod AND mt.module=m.id AND p.name=? \n" +
		"ORDER BY m.position, mt.position", new String[]{thePodName});
	}

	public final List<String> getModuleNamesContainingCynevex(
	        Cynevex theCynevex)
	{
		String[] prepStatArgs = new String[] { theCynevex.getId().toString() };
		List<String> list = new ArrayList<String>();
		// Follows module to track to item links. DISTINCT lists a module once even when several of
		// its tracks hold the item.
		String sql = "SELECT DISTINCT m.name "
		     + "FROM Module m, ModuleTrack mt, Track t, TrackCynevex ts "
		     + "WHERE m.id = mt.module AND " + "mt.track = t.id AND "
		     + "t.id = ts.track AND ts.cynevex = ?";

		Cursor cursor = mDbAdapter.selectRecordsFromDB(sql, prepStatArgs);
		// The cursor is closed in finally, even if reading fails.
		try
		{
			while (cursor.moveToNext())
			{
				list.add(cursor.getString(0));
			}
		}
		finally
		{
			cursor.close();
		}
		return list;
	}

	public final com.cynevex.module.Module getModule(String name)
	{
		Cursor c = mDbAdapter.selectRecordsFromDB("SELECT m.id, m.name, m.clean, m.published, m.type, m.updated, m.version, m.syntaxTrack0, m.syntaxTrack1, m.category, m.domain, m.kind, m.type, mt.track \n" +
		"FROM Module m, ModuleTrack mt \n" +
		"WHERE m.clean<>3 AND mt.module=m.id AND m.name=? \n" +
		"ORDER BY m.position, mt.position", new String[]{name});

		com.cynevex.module.Module m = null;

		try
		{
			// Returns null when no row matches; otherwise only the rows of the first module id are
			// mapped.
			if (c.moveToFirst())
			{
				m = R2OMapping(c);
			}
		}
		finally
		{
			c.close();
		}
		return m;
	}

	@Override
	protected ContentValues O2RMapping(com.cynevex.module.Module obj) {
		throw new NotImplementedException();
	}

	@Override
	protected com.cynevex.module.Module R2OMapping(Cursor c)
	{
		// Starts at the cursor's current row. Example: rows (5,a), (5,b), (7,c) give module 5 with
		// tracks a and b and leave the cursor on the row of module 7. A cursor not pointing at a
		// row gives null.
		boolean ok = isPointing(c);

		com.cynevex.module.Module m = null;
		while (ok)
		{
			long id = c.getLong(0);
			if (m == null)
			{
				m = new com.cynevex.module.Module();
				m.setId(id);
				m.setName(c.getString(1));
				m.setClean(c.getInt(2));
				m.setPublished(getDate(c, 3));
				m.setType(c.getString(4));
				m.setUpdated(getDate(c, 5));
				m.setVersion(c.getInt(6));
				m.setSyntaxTrack(0, c.getLong(7));
				m.setSyntaxTrack(1, c.getLong(8));
				m.setCategory(c.getString(9));
				m.setDomain(c.getString(10));
				m.setKind(c.getString(11));
				m.setType(c.getString(12));
				// The first row sets every field; later rows with the same id only add their
				// track.
				m.addTrack(c.getLong(13));
			}
			else if (m.getId().longValue() == id)
			{
				m.addTrack(c.getLong(13));
			}
			else
			{
				break;
			}
			ok = c.moveToNext();
		}
		return m;
	}
}
