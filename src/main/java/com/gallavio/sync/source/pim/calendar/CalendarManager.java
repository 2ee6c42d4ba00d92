package com.gallavio.sync.source.pim.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.gallavio.sync.AbstractDataManager;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Reads and writes the calendar's events as vCalendar (1.0) text. An event's key is its row id.
 */
public class CalendarManager extends AbstractDataManager<String> {

    /** The events table. */
    public static final class Events {
        public static final Uri CONTENT_URI = CalendarContract.Events.CONTENT_URI;
    }

    private static final String[] FIELDS = {"SUMMARY", "DESCRIPTION", "LOCATION", "DTSTART", "DTEND"};
    private static final String[] COLUMNS = {CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.EVENT_LOCATION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND};

    public CalendarManager(Context context) {
        super(context);
    }

    public static String getCalendarAuthority() {
        return CalendarContract.AUTHORITY;
    }

    @Override
    protected String getAuthority() {
        return getCalendarAuthority();
    }

    @Override
    public String load(String key) throws IOException {
        Cursor c = resolver.query(Events.CONTENT_URI, COLUMNS, CalendarContract.Events._ID + "=?",
                new String[] {key}, null);
        try {
            if (c == null || !c.moveToFirst()) {
                throw new IOException("No event " + key);
            }
            StringBuilder sb = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\n");
            for (int i = 0; i < FIELDS.length; i++) {
                String v = c.getString(i);
                if (v != null) {
                    sb.append(FIELDS[i]).append(':').append(v.replace("\\", "\\\\").replace("\n", "\\n")).append("\r\n");
                }
            }
            return sb.append("END:VEVENT\r\nEND:VCALENDAR\r\n").toString();
        } finally {
            if (c != null) c.close();
        }
    }

    private ContentValues parse(String vcal) {
        ContentValues v = new ContentValues();
        for (String line : vcal.split("\r\n|\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String name = line.substring(0, colon).split(";")[0].toUpperCase();
            String value = unescape(line.substring(colon + 1));
            for (int i = 0; i < FIELDS.length; i++) {
                if (FIELDS[i].equals(name)) {
                    if (i >= 3) v.put(COLUMNS[i], time(value.trim()));
                    else v.put(COLUMNS[i], value);
                }
            }
        }
        v.put(CalendarContract.Events.CALENDAR_ID, 1);
        v.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        return v;
    }

    /** Milliseconds as format writes them, or a vCalendar date-time such as 20261218T093000Z (UTC without the Z: local). */
    private static long time(String value) {
        if (value.indexOf('T') < 0) return Long.parseLong(value);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
        if (value.endsWith("Z")) f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.parse(value, new ParsePosition(0)).getTime();
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                char next = s.charAt(++i);
                if (next == 'n') sb.append('\n');
                else if (next == '\\') sb.append('\\');
                else sb.append(ch).append(next);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    @Override
    public String add(String vcal) throws IOException {
        Uri u = resolver.insert(Events.CONTENT_URI, parse(vcal));
        if (u == null) {
            throw new IOException("Cannot add event");
        }
        return u.getLastPathSegment();
    }

    @Override
    public void update(String key, String vcal) throws IOException {
        resolver.update(Events.CONTENT_URI, parse(vcal), CalendarContract.Events._ID + "=?", new String[] {key});
    }

    @Override
    public void delete(String key) throws IOException {
        resolver.delete(Events.CONTENT_URI, CalendarContract.Events._ID + "=?", new String[] {key});
    }

    @Override
    public void deleteAll() throws IOException {
        resolver.delete(Events.CONTENT_URI, null, null);
    }

    @Override
    public boolean exists(String key) {
        try {
            load(key);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public Enumeration getAllKeys() throws IOException {
        Vector<String> keys = new Vector<String>();
        Cursor c = resolver.query(Events.CONTENT_URI, new String[] {CalendarContract.Events._ID},
                null, null, CalendarContract.Events._ID + " ASC");
        if (c != null) {
            while (c.moveToNext()) keys.add(c.getString(0));
            c.close();
        }
        return keys.elements();
    }
}
