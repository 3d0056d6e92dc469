package com.cynevex.inputmethod.core.preferences;

/**
 * Kinds of account whose calendars can be read, with the account types of each.
 */
public enum CalendarAccountType {
    /**
     * A kind may list several account types, and getDisplayName searches all of them.
     */
    Google("Google", "com.google");

    private final String displayName;
    private final String[] accountTypes;

    CalendarAccountType(String displayName, String... accountTypes) {
        this.displayName = displayName;
        this.accountTypes = accountTypes;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getAccountTypes() {
        return accountTypes;
    }

    /**
     * The provider name shown for an account type; an unknown type is shown as it is.
     */
    public static String getDisplayName(String accountType) {
        for (CalendarAccountType kind : values()) {
            for (String type : kind.accountTypes) {
                if (type.equals(accountType)) {
                    return kind.displayName;
                }
            }
        }
        // Example: an unknown type "x" is shown as "x". A null type stays null.
        return accountType;
    }
}
