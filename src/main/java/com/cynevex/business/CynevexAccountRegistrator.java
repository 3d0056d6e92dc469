package com.cynevex.business;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.cynevex.business.auth.UserInteractionNeededException;
import com.cynevex.data.ElegibleAccountsManager;
import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.data.storage.ObjectStore;
import com.cynevex.data.storage.StorageException;
import com.cynevex.ime.R;
import com.cynevex.user.User;

import znq.android.utils.logging.DebugLog;

/**
 * This class makes it possible for this app's user to register its GAE account
 *  with the Cynevex service. For this the IME app must follow some steps:
 *  - Retrieve potential accounts to use for Cynevex registration: unfortunately
 *      we cannot partition what's our domain from the ones available by means
 *      of the Android Account's type/namespace
 *      
 */
public final class CynevexAccountRegistrator {

    /** Constants **/
    private static final String TAG = "CynevexAccountRegistrator";

    /** Fields **/
    private ElegibleAccountsManager mElegibleAccountsManager;
    /**
     * Stores the account name once a registration step has returned.
     */
    private SharedPreferencesManager mSharedPreferences;

    private final Context mContext;

    /**
     * Constructor
     * 
     * @param theContext The context
     */
    public CynevexAccountRegistrator(Context theContext) {
        Log.v(TAG, "CynevexAccountRegistrator constructor");
        // Eligible accounts come from the AccountManager of the given context.
        mElegibleAccountsManager =
                new ElegibleAccountsManager(AccountManager.get(theContext));
        mSharedPreferences = new SharedPreferencesManager(theContext);

        mContext = theContext;
    }

    /**
     * @see {@link ElegibleAccountsManager#getAllAccounts()}
     */
    public Account[] getAllEligibleAccounts() {
        return mElegibleAccountsManager.getAllAccounts();
    }

    /**
     * Registers this app's user in the Cynevex app engine, or refresh his/her account info
     * 
     * @param theGoogleAccount The Google account corresponding to such user
     * @throws UserInteractionNeededException If authorization for the user 
     *  account is needed
     * @throws RegistrationException In case of unexpected communication 
     *  errors 
     */
    public final void register(Account theGoogleAccount) throws UserInteractionNeededException, RegistrationException {

        // Is the user already registered in the database?
        ObjectStore tmpObjectStore = ObjectStore.getInstance(mContext);
        // May be null; a null user is handled only in the not-registered branch.
        User tmpUser = tmpObjectStore.getUser();
        // Not registered with no local user means sign up. Not registered with a local user means
        // sign in. Registered means update. The users these steps return are ignored here, and the
        // account name is stored only if the step did not throw.
        if (!tmpObjectStore.isRegistered()) {
            // Is this the first time setup by this app?
            if (tmpUser == null) {
                // User wasn't registered in the local Db, sign him/her up
                signUp(tmpObjectStore, theGoogleAccount.name);
            } else {
                // User was stored locally, but not registered in the remote Cynevex server. Sign him/her in
                signIn(tmpObjectStore, tmpUser, theGoogleAccount.name);
            }
        } else {
            // User registered, wants to refresh its user data
            signUpdate(tmpObjectStore, tmpUser, theGoogleAccount.name);
        }

        // Store in the preferences the account name to be used for Cynevex registration
        mSharedPreferences.setCynevexAccountName(theGoogleAccount.name);
    }

    /**
     * User was stored in the local Db but isn't registered yet, sign him/her in
     * the remote service backend
     * 
     * @param theObjectStore The {@link ObjectStore} instance
     * @param theExistingUser The user object to be sent to the server for sign in
     * @param theAccountName The Google account registered by the user
     * @return The user returned by the backend, null otherwise
     * @throws RegistrationException In case of unexpected error 
     */
    private User signIn(ObjectStore theObjectStore, User theExistingUser, String theAccountName) throws RegistrationException {
        // A StorageException from the sign-in is turned into a RegistrationException with the
        // communication-failed message.
        try {
            // Update user account data if needed
            updateUserInfo(theExistingUser, theAccountName);
            // Execute login with user info 
            return theObjectStore.signInUser(theExistingUser);
        } catch (StorageException e) {
            DebugLog.e(e.getMessage());
            throw new RegistrationException(R.string.common_communication_failed, e);
        }
    }

    /**
     * User is already registered and wishes to be updated in the backend
     *  
     * @param theObjectStore The {@link ObjectStore} instance
     * @param theExistingUser The user object corresponding the user trying to register
     * @param theAccountName The Google account registered by the user trying to register
     * @return The user returned by the backend, null otherwise
     * @throws RegistrationException In case of unexpected error 
     */
    private User signUpdate(ObjectStore theObjectStore, User theExistingUser, String theAccountName) throws RegistrationException {
        // Update user account data if needed
        updateUserInfo(theExistingUser, theAccountName);
        // Proceed updating user account in the remote Cynevex server
        return theObjectStore.updateUser(theExistingUser);
    }

    /**
     * User wishes to register in the app engine service 
     * 
     * @param theObjectStore The {@link ObjectStore} instance
     * @param theAccountName The name of the Google account the user wants to use
     * @return The user returned by the backend, null otherwise
     * @throws RegistrationException In case of unexpected error 
     */
    private User signUp(ObjectStore theObjectStore, String theAccountName) throws RegistrationException {
        // User was not registered in the local Db. Encapsulated data in a User object
        // to start the new user registration process to the remote service
        User nonPreviousExistingUser = new User();
        // Update user account data if needed
        updateUserInfo(nonPreviousExistingUser, theAccountName);
        // The new user carries "N/A" placeholders and the account email before it is inserted.
        return theObjectStore.insertUser(nonPreviousExistingUser);
    }

    /**
     * Updates the user object with the latest available information, so it can
     *  be synchronized with the external service
     * 
     * @param theUser The user object to be updated
     * @param theNewEmail The new user's email
     * @return True in case of updated fields, false otherwise
     */
    private boolean updateUserInfo(User theUser, String theNewEmail) {

        // Grab current and new data
        String oldAndroidModel = theUser.getAndroidModel();
        // Model, phone number and IMEI are not read from the device here. Existing values are
        // kept, and only nulls become "N/A".
        String oldMobilePhoneNumber = theUser.getMobileNumber();
        String oldImei = theUser.getImei();
        String oldEmail = theUser.getEmail();

        String newAndroidModel = oldAndroidModel == null ? "N/A" : oldAndroidModel;
        String newMobilePhoneNumber = oldMobilePhoneNumber == null ? "N/A" : oldMobilePhoneNumber;
        String newImei = oldImei == null ? "N/A" : oldImei;

        // The new model, number and IMEI are never null and equal the old ones when set. So this
        // is true only when one of them was null or the email differs ignoring case. With all
        // three set and "a@b" against "A@B", it is false and the stored email keeps its casing.
        boolean isModified = (oldAndroidModel == null && newAndroidModel != null) || 
                (oldAndroidModel != null && !oldAndroidModel.equalsIgnoreCase(newAndroidModel)) || 
                (oldMobilePhoneNumber == null && newMobilePhoneNumber != null) || 
                (oldMobilePhoneNumber != null && !oldMobilePhoneNumber.equalsIgnoreCase(newMobilePhoneNumber)) || 
                (oldImei == null && newImei != null) || 
                (oldImei != null && !oldImei.equalsIgnoreCase(newImei)) || 
                (oldEmail == null && theNewEmail != null) || 
                (oldEmail != null && !oldEmail.equalsIgnoreCase(theNewEmail));

        if (isModified) {
            // The clean flag is cleared only on a change; unchanged users keep it as it was.
            theUser.setClean(false);
            theUser.setAndroidModel(newAndroidModel);
            theUser.setMobileNumber(newMobilePhoneNumber);
            theUser.setImei(newImei);
            theUser.setEmail(theNewEmail);
        }
        // No caller in this class uses the result.
        return isModified;
    }
}
