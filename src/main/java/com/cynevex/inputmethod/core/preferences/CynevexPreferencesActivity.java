/*
 * Hosts the keyboard's settings screen: it inflates the preference tree, prunes parts that are
 * turned off, and keeps the calendar items' enabled states in step with the stored values. The
 * store reports changes to onSettingChanged through a listener added in onCreate and removed in
 * onDestroy. That handler toggles dependent items, clears the calendar account when its type
 * changes, and asks the account manager for a token when a Google account is picked. On each
 * resume it checks activation and sends the user to the installation help, or to input-method
 * selection, while setup is unfinished.
 */
package com.cynevex.inputmethod.core.preferences;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.cynevex.ime.CynevexApplication;
import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.setup.InstallationHelpActivity;
import com.cynevex.installationhelp.InstallationStepsChecker;
import com.cynevex.ui.activities.ProxyActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CynevexPreferencesActivity extends SherlockPreferenceActivity implements OnSettingChangedListener {
  /**
   * Created in onCreate and then used by onResume and onPause, which depend on onCreate having run
   * first.
   */
  InstallationStepsChecker activationManager;

  /**
   * Unlike start, this goes through ProxyActivity instead of starting the activity directly.
   */
  public static void launch(Context context) {
      Intent intent = new Intent(context, CynevexPreferencesActivity.class);
      ProxyActivity.launch(context, intent);
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, CynevexPreferencesActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    PreferenceManager preferenceManager = getPreferenceManager();
    // Must run before addPreferencesFromResource so the inflated preferences read and write this
    // shared-preferences file rather than the default one: the keyboard's own (SharedPreferencesManager).
    preferenceManager.setSharedPreferencesName("Cynevex");
    preferenceManager.setSharedPreferencesMode(MODE_PRIVATE);

    addPreferencesFromResource(R.xml.cynevex_prefs);
    // Preferences are looked up by the key string behind a resource id, so the keys in the XML
    // must match these strings.
    findPreferenceById(R.string.settings_cynevex_about_key).setOnPreferenceClickListener(
        new AboutClickListener(this));

    activationManager = new InstallationStepsChecker(this);

    CynevexApplication app = (CynevexApplication) getApplication();

    boolean calendarEnabled = app.isFeatureEnabled("calendar");

    PreferenceCategory calendarGroup = (PreferenceCategory) findPreference(
        getString(R.string.settings_calendar_key));
    CheckBoxPreference calendarsList = (CheckBoxPreference) findPreference(
        getString(R.string.settings_calendar_events_enabled));
    ListPreference calendarType = (ListPreference) findPreference(
        getString(R.string.settings_calendar_type_key));
    ListPreference accountsList = (ListPreference) findPreference(
        getString(R.string.settings_calendar_account_key));
    ListPreference eventsTimeList = (ListPreference) findPreference(
        getString(R.string.settings_calendar_events_refresh_time_key));
    CheckBoxPreference eventsWifi = (CheckBoxPreference) findPreference(
        getString(R.string.settings_calendar_events_refresh_wifi_key));

    // With the feature off, the five calendar items are taken out of their category, but the
    // category itself stays; the later calendarEnabled block then never touches them.
    if (!calendarEnabled) {
      calendarGroup.removePreference(calendarsList);
      calendarGroup.removePreference(calendarType);
      calendarGroup.removePreference(accountsList);
      calendarGroup.removePreference(eventsTimeList);
      calendarGroup.removePreference(eventsWifi);
    }

    removeCynevexSettingsIfDisabled();

    if (calendarEnabled) {
      // Before Ice Cream Sandwich the calendar type item is removed, and later lookups of its key
      // return null, which is why onSettingChanged checks it.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        calendarGroup.removePreference(calendarType);
      }

      populateAccountList(accountsList);

      calendarsList.setEnabled(calendarEnabled);
      // Items that depend on the events checkbox start out enabled only if it is checked.
      calendarType.setEnabled(calendarEnabled && calendarsList.isChecked());
      accountsList.setEnabled(calendarEnabled && calendarsList.isChecked());
      eventsTimeList.setEnabled(calendarEnabled && calendarsList.isChecked());

      // findIndexOfValue gives -1 when the stored value is not among the entries and 0 for the
      // first entry, so Wi-Fi refresh is enabled only when a later entry is chosen; for example
      // index 2 enables it, index 0 disables it.
      eventsWifi
          .setEnabled(
              calendarEnabled &&
              calendarsList.isChecked() &&
              eventsTimeList.findIndexOfValue(eventsTimeList.getValue()) > 0
              );
    }

    // Balanced by removeListener in onDestroy; without that the store would keep calling back into
    // a destroyed activity.
    app.getPreferenceStore().addListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    CynevexApplication app = (CynevexApplication) getApplication();
    app.getPreferenceStore().removeListener(this);
  }

  /**
   * The group is detached from its parent category when pruning reports it for removal: it is
   * empty, it lost all its children, or it is disabled and not a category.
   */
  private void removeCynevexSettingsIfDisabled() {
    PreferenceGroup cynevexSettings = (PreferenceGroup) findPreferenceById(R.string.settings_cynevex_settings_key);

    if (pruneDisabledPreference(cynevexSettings)) {
      PreferenceGroup settingsGroup = (PreferenceGroup) findPreferenceById(R.string.settings_settings_category_key);
      settingsGroup.removePreference(cynevexSettings);
    }
  }

  // Recursively removes disabled preferences; returns true when the given one should be removed as well.
  private boolean pruneDisabledPreference(Preference preference) {
    // A disabled category is still descended into instead of being dropped, so it goes only if it
    // ends up empty; any other disabled preference is removed at once, together with all its
    // children.
    if (preference.isEnabled() || preference instanceof PreferenceCategory) {
      if (preference instanceof PreferenceGroup) {
        PreferenceGroup grp = (PreferenceGroup) preference;
        boolean remove = grp.getPreferenceCount() == 0;
        // The child count is read again on each pass, and i steps back after a removal because the
        // next child shifts into slot i. Example: children [A disabled, B enabled]: A is removed
        // at i=0, i returns to 0, B now sits there and is kept, so one child remains and false is
        // returned.
        for (int i = 0; i < grp.getPreferenceCount(); i++) {
          Preference childPref = grp.getPreference(i);
          if (pruneDisabledPreference(childPref)) {
            grp.removePreference(childPref);
            i--;
          }
        }

        // A group that was empty from the start, or that lost every child, is reported for
        // removal.
        return remove || grp.getPreferenceCount() == 0;
      }

      return false;
    }

    return true;
  }

  protected void openAboutScreen() {
    CynevexAboutActivity.launch(this);
  }

  @Override
  protected void onResume() {
    super.onResume();

    CynevexApplication.get(this).getActivityTracker().logActivityResumed(this);

    // Not activated: open the help screen, which also finishes this one. Activated but not
    // selected: ask the user to select the keyboard.
    if (!activationManager.isCynevexActivated()) {
      openInstallationHelp();
    } else if (!activationManager.isInputMethodSelected()) {
      activationManager.requestSelection();
    }

    // Registered again on every resume, even right after finishing, and unregistered in onPause.
    activationManager.registerForInputMethodChanges(new ActivationChangeListener(this));
  }

  @Override
  protected void onPause() {
    super.onPause();

    CynevexApplication.get(this).getActivityTracker().logActivityPaused();
    activationManager.unregisterForInputMethodChanges();
  }

  private void openInstallationHelp() {
    InstallationHelpActivity.start(this);
    finish();
  }

  /**
   * Entries read "name (provider)"; values join type and name with a colon, so type t and name n
   * give the value t:n. With no matching accounts the entries are left as inflated, and the list
   * is disabled and made unselectable.
   */
  private void populateAccountList(ListPreference accountsList) {
    CynevexApplication app = (CynevexApplication) getApplication();

    // The wanted account types come from the calendar account type currently saved in the store.
    String[] accountTypes = app.getPreferenceStore().getCalendarAccountType().getAccountTypes();
    Account[] accounts = getAccountsOfTypes(accountTypes);

    if (accounts.length > 0) {
      String[] accountNames = new String[accounts.length];
      String[] accountIds = new String[accounts.length];

      for (int i = 0; i < accounts.length; i++) {
        String provider = CalendarAccountType.getDisplayName(accounts[i].type);
        accountNames[i] = accounts[i].name + " (" + provider + ")";
        accountIds[i] = accounts[i].type + ":" + accounts[i].name;
      }

      accountsList.setEntries(accountNames);
      accountsList.setEntryValues(accountIds);
    }

    accountsList.setEnabled(accounts.length > 0);
    accountsList.setSelectable(accounts.length > 0);
  }

  /**
   * Keeps accounts in the order getAccounts returns them; the break stops an account from being
   * added twice when its type is listed more than once.
   */
  private Account[] getAccountsOfTypes(String[] accountTypes) {
    AccountManager accountManager = AccountManager.get(this);
    Account[] allAccounts = accountManager.getAccounts();
    List<Account> accounts = new ArrayList<Account>();

    for (Account account : allAccounts) {
      for (int i = 0; i < accountTypes.length; i++) {
        if (account.type.equals(accountTypes[i])) {
          accounts.add(account);
          break;
        }
      }
    }

    return accounts.toArray(new Account[accounts.size()]);
  }

  @Override
  public void onSettingChanged(PreferenceStore store, String key) {
    if (key.equals(getString(R.string.settings_calendar_events_enabled))) {
      ListPreference calendarType = (ListPreference) findPreference(
          getString(R.string.settings_calendar_type_key));
      ListPreference accountsList = (ListPreference) findPreference(
          getString(R.string.settings_calendar_account_key));
      ListPreference eventsTimeList = (ListPreference) findPreference(
          getString(R.string.settings_calendar_events_refresh_time_key));
      CheckBoxPreference eventsWifiList = (CheckBoxPreference) findPreference(
          getString(R.string.settings_calendar_events_refresh_wifi_key));

      // calendarType is null on devices where onCreate removed it, hence the check.
      if (calendarType != null) {
        calendarType.setEnabled(store.isCalendarEventsEnabled());
      }

      accountsList.setEnabled(store.isCalendarEventsEnabled());
      eventsTimeList.setEnabled(store.isCalendarEventsEnabled());
      // Wi-Fi refresh stays disabled when events are off or the refresh interval is -1.
      eventsWifiList.setEnabled(store.isCalendarEventsEnabled() && store.getRefreshInterval() != -1);
    } else if (key.equals(getString(R.string.settings_calendar_type_key))) {
      ((ListPreference) findPreference(
          getString(R.string.settings_calendar_account_key))).setValue(null);
    } else if (key.equals(getString(R.string.settings_calendar_account_key))) {
      // A newly chosen account makes any saved token stale, so it is cleared, and only Google
      // accounts then request a fresh one; a null account clears the list's selection.
      if (store.getCalendarAccount() != null) {
        store.setAuthToken((String) null);

        if (store.getCalendarAccountType() == CalendarAccountType.Google) {
          requestAuthToken(store);
        }
      } else {
        ((ListPreference) findPreference(
            getString(R.string.settings_calendar_account_key))).setValue(null);
      }
    } else if (key.equals(getString(R.string.settings_calendar_events_refresh_time_key))) {
      CheckBoxPreference eventsWifiList = (CheckBoxPreference) findPreference(
          getString(R.string.settings_calendar_events_refresh_wifi_key));

      eventsWifiList.setEnabled(store.isCalendarEventsEnabled() && store.getRefreshInterval() != -1);
    } else if (key.equals(getString(R.string.settings_theme_key))) {
      CynevexApplication app = (CynevexApplication) getApplication();
      app.setTheme(app.getThemeResId());
    }
  }

  /**
   * The cast is unchecked: because of erasure a wrong type shows up as a ClassCastException where
   * the result is assigned, not here, and a key that is not found gives null.
   */
  public <T extends Preference> T findPreferenceById(int id) {
    return (T) findPreference(getString(id));
  }

  /**
   * Passing this activity lets the account manager show its own prompt if the user has to approve
   * access.
   */
  private void requestAuthToken(PreferenceStore store) {
    Account account = store.getCalendarAccount();
    AccountManager accountManager = AccountManager.get(this);

    accountManager.getAuthToken(
        account,
        "cl",
        null,
        this,
        new AccountManagerCallback<Bundle>() {
          public void run(AccountManagerFuture<Bundle> future) {
            try {
              // The callback clears the account choice when the result lacks an account name or
              // type, or when the request is canceled; any other failure is ignored and the choice
              // is kept.
              Bundle bnd = future.getResult();
              if (bnd.getString(AccountManager.KEY_ACCOUNT_NAME) == null
                  || bnd.getString(AccountManager.KEY_ACCOUNT_TYPE) == null) {
                ((ListPreference) findPreferenceById(
                    R.string.settings_calendar_account_key)).setValue(null);
              }
            } catch (OperationCanceledException exc) {
              ((ListPreference) findPreferenceById(
                  R.string.settings_calendar_account_key)).setValue(null);
            } catch (Exception exc) {
              // ignore
            }
          }
        },
        null);
  }

}
