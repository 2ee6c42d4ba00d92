/*
 * Adapts calendar entries to ICoopProvider, converting between stored entries and vCalendar text
 * and applying adds, deletes and updates. No state is kept: each method creates its own
 * CalendarManager from the passed context. Every write runs beginTransaction, the single change,
 * then commit, so it is applied in one transaction.
 */
package com.zalrelor.android.sync.cooperation;

import android.content.Context;

import com.gallavio.android.source.pim.calendar.Calendar;
import com.gallavio.android.source.pim.calendar.CalendarManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class CoopCalendarProvider implements ICoopProvider<Calendar> {

	public CoopCalendarProvider() {
	}

	@Override
	public Calendar load(Context context, String dataId) throws IOException {
		// parameter validation		
		if (context == null || dataId == null) {
			throw new IllegalArgumentException();
		}

		CalendarManager dm = new CalendarManager(context);
		return dm.load(dataId);
	}

	@Override
	public Calendar load(String data) throws Exception {
		// parameter validation		
		if (data == null) {
			throw new IllegalArgumentException();
		}

		Calendar	calendar = new Calendar();	
		// Only parses: the string is turned into bytes with the platform charset and handed to
		// setVCalendar without touching storage.
		calendar.setVCalendar(data.getBytes());
		return calendar;
	}

	@Override
	public String load(Calendar calendar) throws Exception {
		if (calendar == null) {
			throw new IllegalArgumentException();
		}

		ByteArrayOutputStream os = null;
		try {
			os = new ByteArrayOutputStream();
			// Writes the vCalendar form into the in-memory buffer, which is then decoded with the
			// platform charset to give the returned text.
			calendar.toVCalendar(os, true);
			return new String(os.toByteArray());
		} finally {
			if (os != null) {
				os.flush();
				os.close();
			}
		}

	}

	@Override
	public String add(Context context, Calendar calendar)
			throws IOException {
		// Only the calendar is checked here; the context goes straight to the CalendarManager
		// constructor.
		if (calendar == null) {
			throw new IllegalArgumentException();
		}

		// Kept as the result when commit returns null; when it returns keys, the first key's
		// string form becomes the new id.
		String id = "-1";

		CalendarManager dm = new CalendarManager(context);
		dm.beginTransaction();
		dm.add(calendar);
		Vector newKey = dm.commit();
		if (newKey != null) {
			id = newKey.get(0).toString();
		}
		return id;
	}

	@Override
	public void del(Context context, String dataId) throws IOException {
		if (dataId == null || dataId.equals("")) {
			throw new IllegalArgumentException();
		}

		CalendarManager dm = new CalendarManager(context);
		dm.beginTransaction();
		dm.delete(dataId);
		dm.commit();

		return;
	}

	@Override
	public void update(Context context, String dataId,
                        Calendar calendar) throws IOException {
		if (dataId == null || dataId.equals("") || context == null || calendar == null) {
			throw new IllegalArgumentException();
		}

		CalendarManager dm = new CalendarManager(context);
		dm.beginTransaction();
		dm.update(dataId, calendar);
		dm.commit();

		return;
	}

}
