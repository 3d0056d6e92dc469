/*
 * Holds one user record and converts it to and from an Atom entry. fromEntry builds a new User
 * from an entry's id, ETag, dates and four prefixed extension elements. toEntry writes those same
 * fields back. The clean flag and the key take no part in either conversion.
 */
package com.cynevex.user;

import atom.Entry;
import atom.gdata.Style;

import syrabex.atom.AbstractAtomBean;

import java.util.Date;

/**
 * The app's user: the account e-mail and the device it registered from. Stored in the Users table and sent
 * to the backend as an Atom entry.
 */
public final class User extends AbstractAtomBean {

    /**
     * Bound to the prefix of every extension element name. toEntry declares it only on a root
     * entry.
     */
    private static final String NAMESPACE = "http://schemas.cynevex.com/cynevex";

    private Long mId;
    /**
     * Only set and read through its accessors. Neither Atom conversion touches it.
     */
    private boolean mClean;
    private String mEmail;
    private String mMobileNumber;
    private String mAndroidModel;
    private String mImei;
    private Date mPublished;
    private Date mUpdated;

    public User() {
    }

    @Override
    public Long getId() {
        return mId;
    }

    /**
     * Takes a primitive long, so the id stays null only when it is never set, as in fromEntry when
     * parsing fails.
     */
    public void setId(final long theId) {
        mId = theId;
    }

    @Override
    public String getKey() {
        // Always null; only the numeric id is exposed.
        return null;
    }

    public boolean isClean() {
        return mClean;
    }

    public void setClean(final boolean theClean) {
        mClean = theClean;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(final String theEmail) {
        mEmail = theEmail;
    }

    public String getMobileNumber() {
        return mMobileNumber;
    }

    public void setMobileNumber(final String theMobileNumber) {
        mMobileNumber = theMobileNumber;
    }

    public String getAndroidModel() {
        return mAndroidModel;
    }

    public void setAndroidModel(final String theAndroidModel) {
        mAndroidModel = theAndroidModel;
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(final String theImei) {
        mImei = theImei;
    }

    public Date getPublished() {
        return mPublished;
    }

    public void setPublished(final Date thePublished) {
        mPublished = thePublished;
    }

    public Date getUpdated() {
        return mUpdated;
    }

    public void setUpdated(final Date theUpdated) {
        mUpdated = theUpdated;
    }

    /**
     * Builds and returns a new User; a non-numeric entry id leaves its id null.
     */
    @Override
    public User fromEntry(final Entry theEntry) {
        // Returns a fresh object and leaves this instance unchanged.
        final User tmpUser = new User();
        try {
            // "42" gives 42. A null or "abc" id throws NumberFormatException, which is caught just
            // below.
            tmpUser.setId(Long.parseLong(theEntry.getId()));
        } catch (final NumberFormatException e) {
            // No id.
        }
        tmpUser.setETag(theEntry.getETag());
        tmpUser.setEmail(theEntry.getExtensionElementTextContent("cynevex:email"));
        tmpUser.setMobileNumber(theEntry.getExtensionElementTextContent("cynevex:mobile-number"));
        tmpUser.setAndroidModel(theEntry.getExtensionElementTextContent("cynevex:android-model"));
        tmpUser.setImei(theEntry.getExtensionElementTextContent("cynevex:imei"));
        tmpUser.setPublished(theEntry.getPublished());
        tmpUser.setUpdated(theEntry.getUpdated());
        return tmpUser;
    }

    @Override
    public Entry toEntry(final boolean isRoot, final Style theStyle) {
        final Entry tmpEntry = super.toEntry(isRoot, theStyle);
        // A nested entry relies on its parent's declaration of the same prefix.
        if (isRoot) {
            tmpEntry.addNamespace("cynevex", NAMESPACE);
        }
        tmpEntry.setId(mId);
        tmpEntry.setPublished(mPublished);
        tmpEntry.setUpdated(mUpdated);
        tmpEntry.addSimpleExtElement("cynevex:email", mEmail);
        tmpEntry.addSimpleExtElement("cynevex:mobile-number", mMobileNumber);
        tmpEntry.addSimpleExtElement("cynevex:android-model", mAndroidModel);
        tmpEntry.addSimpleExtElement("cynevex:imei", mImei);
        // Carries the ETag that fromEntry read back out unchanged.
        tmpEntry.setETag(getETag());
        return tmpEntry;
    }
}
