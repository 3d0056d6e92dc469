package com.cynevex.inputmethod.core.module.calendar.model;

/**
 * A calendar of the device; accessLevel is "owner", "writer" or "reader".
 */
public class CalendarInfo {
    public long id;
    public String name;
    public String description;
    /**
     * Derived from the provider's numeric level by CalendarProvider.toAccessLevel.
     */
    public String accessLevel;
}
