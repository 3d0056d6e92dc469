/*
 * Fields of one event for CalendarProvider.insertEvent; start and end must be set, while
 * description and location may stay null.
 */
package com.cynevex.inputmethod.core.module.calendar.model;

/**
 * An event of a calendar.
 */
public class CalendarEvent {
    public EventTime start;
    public EventTime end;
    public String title;
    public String description;
    public String location;

    public CalendarEvent(EventTime start, EventTime end, String title) {
        this.start = start;
        this.end = end;
        this.title = title;
    }
}
