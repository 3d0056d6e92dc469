/*
 * Implements IStore by delegating each call to one of six table managers, all built on the same
 * DBAdapter. Besides plain delegation, it keeps a clean flag on entities: inserted cynevex entries
 * are marked CREATED, and tracks become EDITED when changed unless still CREATED. Removing a
 * cynevex from a track runs as one SQLite transaction across three managers. updateTrackAsync
 * queues the write on a single-thread executor that is static, so queued writes from all instances
 * run one at a time in submission order.
 */
package com.cynevex.data.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cynevex.data.storage.db.DBAdapter;
import com.cynevex.image.Image;
import com.cynevex.image.ImageDBManager;
import com.cynevex.log.EventLoggingFacility;
import com.cynevex.modules.ModuleDBManager;
import com.cynevex.pod.Pod;
import com.cynevex.pod.PodDBManager;
import com.cynevex.cynevex.Cynevex;
import com.cynevex.cynevex.CynevexDBManager;
import com.cynevex.track.Track;
import com.cynevex.track.TrackDBManager;
import com.cynevex.user.User;
import com.cynevex.user.UserDbManager;

import syrabex.lang.Equals;
import syrabex.servlet.http.NotFoundException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import znq.android.utils.logging.DebugLog;

/**
 * Local storage of Cynevex related entities using the {@link DBAdapter}.
 * 
 */
public final class LocalStore implements IStore {

    /** Clean state of an entity created locally. */
    private static final int CREATED = 1;
    /** Clean state of an entity edited locally. */
    private static final int EDITED = 2;

    /** Executor for asynchronous access to the db. */
    private static final Executor executor = Executors.newFixedThreadPool(1);

    private DBAdapter mDbAdapter;
    private ImageDBManager mImageDBManager;
    private CynevexDBManager mCynevexDBManager;
    private TrackDBManager mTrackDBManager;
    private UserDbManager mUserDbManager;
    private PodDBManager mPodDBManager;
    private ModuleDBManager mModuleDBManager;

    public LocalStore(Context context) {
        
        // The adapter from getDBAdapterInstance is handed to every manager below, so all of them
        // work against the same database.
        mDbAdapter = DBAdapter.getDBAdapterInstance(context);
        
        mImageDBManager = new ImageDBManager(mDbAdapter);
        mCynevexDBManager = new CynevexDBManager(mDbAdapter);
        mTrackDBManager = new TrackDBManager(mDbAdapter);
        mUserDbManager = new UserDbManager(mDbAdapter);
        mPodDBManager = new PodDBManager(mDbAdapter);
        mModuleDBManager = new ModuleDBManager(mDbAdapter);
    }

    @Override
    public User getUser() {
        return mUserDbManager.getUser();
    }

    /**
     * Deletes all existing users first, then returns the same object that was passed in rather
     * than a row read back.
     */
    @Override
    public User insertUser(final User theUser) {
        mUserDbManager.deleteAllUsers();
        mUserDbManager.insertUser(theUser);
        return theUser;
    }

    /**
     * Returns null when the manager reports the update failed, otherwise the object passed in.
     */
    @Override
    public User updateUser(final User theUser) {
        return !mUserDbManager.updateUser(theUser) ? null : theUser;
    }

    @Override
    public Image getImage(String url) throws NotFoundException {
        Image img = mImageDBManager.getImage(url);
        return img;
    }

    @Override
    public Image insertImage(Image img) {
        Image mImage = mImageDBManager.insertImage(img);
        return mImage;
    }

    /**
     * A false result from safelyRemoveImage becomes NotFoundException, with the id in its message.
     */
    @Override
    public void removeImage(long id) throws NotFoundException {
        if (!mImageDBManager.safelyRemoveImage(id)) {
            throw new NotFoundException("image: " + id);
        }
    }

    @Override
    public List<Cynevex> getSiines() {
        List<Cynevex> siines = mCynevexDBManager.getSiines();
        return siines;
    }

    @Override
    public Cynevex getCynevex(long id) throws NotFoundException {
        Cynevex cynevex = mCynevexDBManager.getCynevex(id);
        return cynevex;
    }

    public Cynevex getCynevexByCategory(String category) throws NotFoundException {
        Cynevex cynevex = mCynevexDBManager.getCynevexByCategory(category);
        return cynevex;
    }

    /**
     * The CREATED flag is set on the caller's object before the insert, so the stored row carries
     * it. The returned object is whatever the manager gives back.
     */
    @Override
    public final Cynevex insertCynevex(final Cynevex cynevex) throws IntegrityException {
        cynevex.setClean(CREATED);
        return mCynevexDBManager.insertCynevex(cynevex);
    }

    /**
     * Unlike updateTrack, this leaves the clean flag untouched.
     */
    @Override
    public void updateCynevex(final Cynevex cynevex) throws IntegrityException {
        mCynevexDBManager.updateCynevex(cynevex);
    }

    @Override
    public com.cynevex.module.Module getModule(String theModuleName) {
       return mModuleDBManager.getModule(theModuleName);
    }

    /**
     * Loads every track and scans them linearly, returning the first whose name matches. For
     * example, with tracks "A" and "B", asking for "B" returns on the second iteration. No match
     * throws RuntimeException.
     */
    @Override
    public Track getTrack(String name) {
        List<Track> trax = mTrackDBManager.getTracks();
        for (Track t : trax) {
            String n = t.getName();
            if (Equals.equals(name, n)) {
                return t;
            }
        }
        throw new RuntimeException ("Not found track " + name);
    }
    
    /**
     * Same linear scan as the name overload, comparing ids with ==.
     */
    @Override
    public Track getTrack(long id) {
        List<Track> trax = mTrackDBManager.getTracks();
        for (Track t : trax) {
            if (t.getId() == id) {
                return t;
            }
        }
        throw new RuntimeException ("Not found track id:" + id);
    }

    @Override
    public List<Track> getTracks() {
        List<Track> trax = mTrackDBManager.getTracks();
            return trax;
    }

    /**
     * All tracks inside a pod or module.
     */
    @Override
    public List<Track> getTracks(String podOrModule) {
        List<Track> trax = mTrackDBManager.getTracks(podOrModule);
            DebugLog.logMethodVerbose(trax);
            return trax;
    }

    /**
     * A track already CREATED keeps that state, and any other state becomes EDITED. For example,
     * state 0 becomes 2, while state 1 stays 1.
     */
    @Override
    public void removeCynevexFromTrack(Track track, Cynevex cynevex) {
        final int clean = track.getClean();
        if (clean != CREATED) {
            track.setClean(EDITED);
        }
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        // Removing the link, the cynevex and its image happens in one transaction so a partial
        // removal is rolled back.
        db.beginTransaction();
        try {
            int deletedSiines = mTrackDBManager.removeCynevexFromTrack(track, cynevex.getId());
            boolean deleted = mCynevexDBManager.safelyRemoveCynevex(cynevex);
            // With no image id, no image removal is attempted.
            if (cynevex.getImageId() != null) mImageDBManager.safelyRemoveImage(cynevex.getImageId());
            // The transaction commits only when exactly one link was removed and the cynevex itself
            // was deleted; the image removal result does not count.
            if (deletedSiines == 1 && deleted) {
                db.setTransactionSuccessful();
            }
        } finally {
            // Runs even if a manager throws. Without setTransactionSuccessful, ending the
            // transaction rolls back all three removals.
            db.endTransaction();
        }
    }

    @Override
    public final void updateTrack(final Track track) throws IntegrityException {
        // Same clean-state rule as removing a cynevex: CREATED stays, anything else becomes EDITED.
        if (track.getClean() != CREATED) {
            track.setClean(EDITED);
        }
        mTrackDBManager.updateTrack(track);
    }

    @Override
    public Pod getPod(final String theName) {
        Pod pod = mPodDBManager.getPod(theName);
        return pod;

    }

    @Override
    public List<Pod> getPods() {
        List<Pod> pods = mPodDBManager.getPods();
        return pods;
    }

    @Override
    public List<Pod> getPodsExceptFor(String[] thePodNames) {
        List<Pod> pods = mPodDBManager.getPodsExceptFor(thePodNames);
        return pods;
    }

    /**
     * Finds the pod that has the named module as a child.
     */
    @Override
    public String getPodNameFromModule(final String theModuleName) {
        String podName = mPodDBManager.getPodNameByChildModule(theModuleName);
       return podName;
    }

    @Override
    public List<com.cynevex.module.Module> getModules(final String thePodName) {
        return mModuleDBManager.getModules(thePodName);
    }

    /**
     * Closes the shared adapter when the garbage collector finalizes this store, then runs the
     * inherited finalize.
     */
    @Override
    protected void finalize() throws Throwable {
        mDbAdapter.close();
        super.finalize();
    }

    public List<String> getModuleNamesContainingCynevex(final Cynevex cynevex) {
        return mModuleDBManager.getModuleNamesContainingCynevex(cynevex);
    }

    /**
     * Returns at once, and the write runs later on the executor thread. Only the cynevex id list
     * is copied; the Track object itself is captured by reference.
     */
    public void updateTrackAsync(final Track track) {
        if (track.getClean() != CREATED) {
            track.setClean(EDITED);
        }
        // The cynevex ids are copied now so later changes to the track's list do not alter what the
        // queued write stores.
        final List<Long> siinesCopy = new ArrayList<Long>(track.getSiines());
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // An IntegrityException on the executor thread cannot reach the caller, so it is
                // logged to DebugLog and to EventLoggingFacility instead.
                try {
                    mTrackDBManager.updateTrack(track, siinesCopy);
                } catch (IntegrityException e) {
                    DebugLog.e("Could not update track in db to move Cynevex", e);
                    EventLoggingFacility.getInstance().logException("update_track_move", "Could not update track in db to move Cynevex", e);
                }
            }
        });
    }
}
