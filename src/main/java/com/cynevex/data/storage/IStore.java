/*
 * Declares the storage operations for the user, images, cynevex entries, tracks, pods and modules.
 * LocalStore implements it over a SQLite DBAdapter. Lookups by id declare NotFoundException, while
 * writes of cynevex entries and tracks declare IntegrityException. The interface is
 * package-private, so only code in this package can refer to it by this type.
 */
package com.cynevex.data.storage;

import com.cynevex.image.Image;
import com.cynevex.pod.Pod;
import com.cynevex.cynevex.Cynevex;
import com.cynevex.track.Track;
import com.cynevex.user.User;

import syrabex.servlet.http.NotFoundException;

import java.util.List;

/**
 * Interface common to any front-end data storage engine.
 * 
 */
interface IStore {

    User getUser();

    /**
     * LocalStore deletes every stored user before inserting, so an insert replaces rather than
     * adds.
     */
    User insertUser(User user);

    User updateUser(User user);

    Image getImage(String id) throws NotFoundException;

    Image insertImage(Image image);

    void removeImage(long id) throws NotFoundException;

    List<Cynevex> getSiines();

    Cynevex getCynevex(long cynevexId) throws NotFoundException;

    Cynevex insertCynevex(Cynevex cynevex) throws IntegrityException;

    void updateCynevex(Cynevex cynevex) throws IntegrityException;

    com.cynevex.module.Module getModule(String theModuleName);

    /**
     * LocalStore's two getTrack overloads report a missing track with a RuntimeException rather
     * than NotFoundException.
     */
    Track getTrack(long trackid);
    
    Track getTrack(String name);

    List<Track> getTracks();
    
    List<Track> getTracks(String podOrModule);

    void removeCynevexFromTrack(Track track, Cynevex cynevex);
    public void updateTrack(Track track) throws IntegrityException;

    Pod getPod(String thePodName);

    List<Pod> getPods();

    List<Pod> getPodsExceptFor(String[] thePodNames);

    String getPodNameFromModule(String theModuleName);

    List<com.cynevex.module.Module> getModules(String podName);
}
