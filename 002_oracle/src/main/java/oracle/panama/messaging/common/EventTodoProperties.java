package oracle.panama.messaging.common;

import java.util.Hashtable;

/**
 * EventTodoProperties class is a class to represent the properties of a calendar event, todo
 * or reminder. An object to represent all the properties of a particular calendar event,
 * reminder or todo list item.
 *
 */


public class EventTodoProperties extends Hashtable
{


	/**
	 * Role, status, RSVP, expect and classification values are matched ignoring case and written
	 * in upper case. The role value equals the private ATTENDEE key but is used only as a
	 * parameter value.
	 */
	public static final String ROLE_ATTENDEE= "ATTENDEE";
	public static final String ROLE_ORGANIZER = "ORGANIZER";
	public static final String ROLE_OWNER = "OWNER";
	public static final String ROLE_DELEGATE = "DELEGATE";

	public static final String STATUS_ACCEPTED = "ACCEPTED";
	/**
	 * Contains a space, so callers must pass "needs action" with the space for it to be accepted.
	 */
	public static final String STATUS_NEEDSACTION = "NEEDS ACTION";
	public static final String STATUS_SENT = "SENT";
	public static final String STATUS_TENTATIVE = "TENTATIVE";
	public static final String STATUS_CONFIRMED = "CONFIRMED";
	public static final String STATUS_DECLINED = "DECLINED";
	public static final String STATUS_COMPLETED = "COMPLETED";
	public static final String STATUS_DELEGATED = "DELEGATED";

	public static final String RSVPYES = "YES";
	public static final String RSVPNO = "NO";

	public static final String EXPECT_FYI = "FYI";
	public static final String EXPECT_REQUIRE = "REQUIRE";
	public static final String EXPECT_REQUEST = "REQUEST";
	public static final String EXPECT_IMMEDIATE = "IMMEDIATE";

	public static final String CATG_APPOINTMENT = "APPOINTMENT";
	public static final String CATG_BUSINESS = "BUSINESS";
	public static final String CATG_EDUCATION = "EDUCATION";
	public static final String CATG_HOLIDAY = "HOLIDAY";
	public static final String CATG_MEETING = "MEETING";
	public static final String CATG_MISCELLANEOUS = "MISCELLANEOUS";
	public static final String CATG_PERSONAL = "PERSONAL";
	public static final String CATG_PHONECALL = "PHONE CALL";
	public static final String CATG_SICKDAY = "SICK DAY";
	public static final String CATG_SPECIALOCC = "SPECIAL OCCASION";
	public static final String CATG_TRAVEL = "TRAVEL";
	public static final String CATG_VACATION = "VACATION";

	public static final String CLASS_PUBLIC = "PUBLIC";
	public static final String CLASS_PRIVATE = "PRIVATE";
	public static final String CLASS_CONFIDENTIAL = "CONFIDENTIAL";

	/**
	 * Hashtable keys. ATTENDEE and STATUS also start the lines written for those properties.
	 */
	private static final String ATTENDEE = "ATTENDEE";
	private static final String ROLE = "ROLE";
	private static final String STATUS = "STATUS";
	private static final String RSVP = "RSVP";
	private static final String EXPECT = "EXPECT";

	/**
	 * Key under which setCategories stores its complete line.
	 */
	private static final String CATEGORIES = "CATEGORIES";

	/**
	 * This function serializes all the key properties into iCalendar component.
	 *
	 */
	String getEventTodoProperties()
	{
		// Each stored value already holds its own name, colon and trailing CRLF, so values are
		// joined with no separator.
		StringBuffer buf = new StringBuffer( );

		// Properties are written in this fixed order, whatever order the setters were called in.
		// Unset properties are left out, and an empty table gives "".
		String value = (String)get( ATTENDEE );

		if(value != null){
			buf.append(value);

		}
		value = (String)get( CATEGORIES );

		if(value != null){
			buf.append(value);

		}
		value = (String)get( CLASSIFICATION );

		if(value != null){
			buf.append(value);

		}
		value = (String)get( DCREATED );

		if(value != null){
			buf.append(value);

		}
		value = (String)get( DCOMPLETED );

		if(value != null){
			buf.append(value);

		}
		value = (String)get( DESC );

		if(value != null){
			buf.append(value);

		}
		value = (String)get( DUE );

		if(value != null){
			buf.append(value);

		}
		value = (String)get( STARTDATE );

		if(value != null){
			buf.append(value);

		}
		value = (String)get( DTEND );

		if(value != null){
			buf.append(value);

		}
		value = (String)get( DISPLAYREMINDER );

		if(value != null){
			buf.append(value);

		}
		value = (String)get( AUDIOREMINDER );

		if(value != null){
			buf.append(value);

		}
		value = (String)get( LOCATION );

		if(value != null){
			buf.append(value);

		}
		value = (String)get( MAILREMINDER );

		if(value != null){
			buf.append(value);

		}
		value = (String)get( NUMRECURRENCES );

		if(value != null){
			buf.append(value);

		}
		value = (String)get( PRIORITY );

		if(value != null){
			buf.append(value);

		}
		value = (String)get( RECURRENCEDATE );

		if(value != null){
			buf.append(value);

		}
		value = (String)get( RECURRENCERULE );

		if(value != null){
			buf.append(value);

		}
		value = (String)get( STATUS );

		if(value != null){
			buf.append(value);

		}
		value = (String)get( SUMMARY );

		if(value != null){
			buf.append(value);

		}

		// Removes the CRLF after the last property, so the result ends without a line break.
		return buf.toString().trim();
	}

	/**
	 * This function sets the attendee and its related properties into a table of this object.
	 * When multiple attendees are set, the function can be invoked multiple times.
	 *
	 * @param attendeeName name of attendee
	 * @param role role of the attendee for this event.
	 * @param status status of the attendee.
	 * @param rsvp like "yes" or "no"
	 * @param expect like "FYI" or "REQUIRE"
	 */
	public void setAttendee(String attendeeName, String role, String status, String rsvp, String expect)
	{
		// A null name stores nothing. Role, status, RSVP and expect values outside their lists are
		// dropped quietly, not rejected.
		if (attendeeName == null) return ;
		attendeeName = attendeeName.trim();
		String attendee = "";

		if (role != null)
		{
			role = role.trim();

			// Example: role " owner " and rsvp "yes" with name "bob" give
			// "ATTENDEE;ROLE=OWNER;RSVP=YES:bob" plus CRLF.
			if ( !(role.equals("")) && (role.equalsIgnoreCase (ROLE_ATTENDEE) ||
										role.equalsIgnoreCase (ROLE_ORGANIZER) ||
										role.equalsIgnoreCase (ROLE_OWNER) ||
										role.equalsIgnoreCase (ROLE_DELEGATE) ))
				attendee = attendee +ROLE +EQUAL + role.toUpperCase()+ DELIMITER;
		}

		if(status != null)
		{
			status = status.trim();

			if (!(status.equals("")) && (status.equalsIgnoreCase (STATUS_ACCEPTED) ||
									   status.equalsIgnoreCase (STATUS_NEEDSACTION ) ||
									   status.equalsIgnoreCase (STATUS_SENT) ||
									   status.equalsIgnoreCase (STATUS_TENTATIVE) ||
									   status.equalsIgnoreCase (STATUS_CONFIRMED) ||
									   status.equalsIgnoreCase (STATUS_DECLINED ) ||
									   status.equalsIgnoreCase (STATUS_COMPLETED ) ||
									   status.equalsIgnoreCase (STATUS_DELEGATED )))
				attendee  = attendee + STATUS +EQUAL + status.toUpperCase() + DELIMITER;
		}

		if(rsvp != null)
		{
			rsvp = rsvp.trim();

			if ( !(rsvp.equals("")) && (rsvp.equalsIgnoreCase (RSVPYES ) || rsvp.equalsIgnoreCase (RSVPNO )))
				attendee  = attendee + RSVP +EQUAL +rsvp.toUpperCase() + DELIMITER;
		}

		if(expect != null)
		{
			expect = expect.trim();

			if ( !(expect.equals("")) && (expect.equalsIgnoreCase (EXPECT_FYI ) ||
										  expect.equalsIgnoreCase (EXPECT_REQUIRE) ||
										  expect.equalsIgnoreCase (EXPECT_REQUEST) ||
										  expect.equalsIgnoreCase (EXPECT_IMMEDIATE)))
				attendee  = attendee + EXPECT +EQUAL + expect.toUpperCase() +DELIMITER;
		}
		// remove the last delimiter ';'
		if (attendee.endsWith(DELIMITER))
			attendee = attendee.substring(0, attendee.length() - 1);

		if ( !(attendee.equals("")))
			attendee = attendee + COLON + attendeeName;
		else
			attendee = attendeeName;
		// only update properties table if there is a valid value for attendee
		if ( !(attendee.equals("")))
		{
			// Each call adds another ATTENDEE line to the ones already stored. Repeating a name is
			// not detected.
			String oldAttendees = (String)get( ATTENDEE );

			if(oldAttendees == null)
				oldAttendees = "";

			String value = oldAttendees + ATTENDEE + (attendee.equals(attendeeName) ? COLON : DELIMITER) + attendee + CRLF;
			put( ATTENDEE, value );
		}
	}
	/**
	 * This function sets the categories properties into a table of this object.
	 *
	 * @param cat categories of this event or reminder
	 */
	public void setCategories(String[] cat)
	{
		// Replaces any categories set earlier. If nothing matches, the earlier value stays.
		String category = "";

		if (cat == null) return ;
		// convert the given categories to all upper case
		int length = cat.length;

		for (int i = 0; i < length; i++)
		{
			for (int j = 0; j < ALLCATEGORIES.length; j++)
			{
				String strtemp = cat[i].trim();

				if(strtemp.equalsIgnoreCase(ALLCATEGORIES[j]))
				{
					// Writes the list's own spelling. For example {"meeting", " travel ", "foo"}
					// gives "CATEGORIES:MEETING;TRAVEL". Duplicates are kept.
					category = category + ALLCATEGORIES[j] + DELIMITER;
					break;
				}
			}
		}
		// Dropping the last character works only because DELIMITER is one character long.
		if (category.endsWith(DELIMITER))
			category = category.substring(0, category.length() - 1);

		if ( !(category.equals("")))
		{
			String value = CATEGORIES + COLON + category + CRLF;
			put( CATEGORIES, value );
		}
	}


	/**
	 * This function sets the classification of the event.
	 *
	 * @param classf classification of this event. must be either PUBLIC, PRIVATE or CONFIDENTIAL.
	 */
	public void setClassification(String classf)
	{
		if(classf == null) return ;
		classf = classf.trim();

		// Any value other than PUBLIC, PRIVATE or CONFIDENTIAL leaves the earlier classification
		// in place.
		if(classf.equalsIgnoreCase (CLASS_PUBLIC) || classf.equalsIgnoreCase (CLASS_PRIVATE) || classf.equalsIgnoreCase (CLASS_CONFIDENTIAL))
		{
			String classification = classf.toUpperCase();

			if ( !(classification.equals("")))
			{
				String value = CLASSIFICATION + COLON + classification + CRLF;
				put( CLASSIFICATION, value );
			}
		}
		else
			return;
	}

	/**
	 * This function sets the date created for this todo list item.
	 *
	 * @param month month of the date created
	 * @param date date of the date created
	 * @param year year of the date created
	 * @param hour hour of the date created
	 * @param min minute of the date created
	 * @param sec second of the date created
	 */
	public void setDateCreated(int month, int date, int year, int hour, int min, int sec)
	{
		// An invalid date stores nothing and keeps the earlier value. The date setters below
		// behave the same way.
		String dateformat = convertDateFormat(month, date, year, hour, min, sec);

		if(dateformat != null)
		{
			String value = DCREATED + COLON + dateformat + CRLF;
			put( DCREATED, value );
		}
	}

	/**
	 * This function sets the date completed for a todo item.
	 *
	 * @param month month of the date completed
	 * @param date date of the date completed
	 * @param year year of the date completed
	 * @param hour hour of the date completed
	 * @param min minute of the date completed
	 * @param sec second of the date completed
	 */
	public void setDateCompleted(int month, int date, int year, int hour, int min, int sec)
	{
		String dateformat = convertDateFormat(month, date, year, hour, min, sec);

		if(dateformat!= null)
		{
			String value = DCOMPLETED + COLON + dateformat + CRLF;
			put( DCOMPLETED, value );
		}
	}

	/**
	 * This function sets the description for this event or reminder.
	 *
	 * @param desc description of this event or reminder
	 */
	public void setDescription(String desc)
	{
		// The description is not trimmed, so a value of only spaces is still stored.
		if (desc == null || desc.equals("")) return ;

		String value = DESC + COLON + desc + CRLF;
		put( DESC, value );
	}

	/**
	 * This function sets the display reminder into a table of this object.
	 * The display-reminder properties are stored separated by delimiter.
	 *
	 * @param month month of the run-time for the display-reminder
	 * @param date date of the run-time for the display-reminder
	 * @param year year of the run-time for the display-reminder
	 * @param hour hour of the run-time for the display-reminder
	 * @param min minute of the run-time for the display-reminder
	 * @param sec second of the run-time for the display-reminder
	 * @param snoozeTime duration of the snooze time. Must be in HHMM format.
	 * @param repeatCount number of times to repeat the reminder
	 * @param displayString short text description for the reminder
	 */
	public void setDisplayReminder(int month, int date, int year, int hour, int min, int sec, String snoozeTime, int repeatCount, String displayString)
	{
		// Fields are run time, snooze, repeat count and text, joined by DELIMITER.
		String runTimeFormat = convertDateFormat(month, date, year, hour, min, sec);

		if(runTimeFormat != null)
		{
			String displayReminder = runTimeFormat + DELIMITER + (snoozeTime == null ? "" : snoozeTime) + DELIMITER + (repeatCount) + DELIMITER + (displayString == null ? "" : displayString);
			String value = DISPLAYREMINDER + COLON + displayReminder + CRLF;
			put( DISPLAYREMINDER, value );
		}
	}

	/**
	 * This function sets the audio reminder into a table of this object.
	 * The audio reminder properties are stored separated by delimiter.
	 *
	 * @param month month of the run-time for the audio reminder
	 * @param date date of the run-time for the audio reminder
	 * @param year year of the run-time for the audio reminder
	 * @param hour hour of the run-time for the audio reminder
	 * @param min minute of the run-time for the audio reminder
	 * @param sec second of the run-time for the audio reminder
	 * @param snoozeTime duration of the snooze time. Must be in HHMM format
	 * @param repeatCount number of times to repeat the reminder
	 * @param audioClip audio file to be played for the audio reminder
	 */
	public void setAudioReminder(int month, int date, int year, int hour, int min, int sec, String snoozeTime, int repeatCount, String audioClip)
	{
		String runTimeFormat = convertDateFormat(month, date, year, hour, min, sec);
		String repCount = "";

		if(runTimeFormat != null)
		{
			// Null text fields become empty fields, and a repeat count of zero or less leaves its
			// field empty. This keeps four fields in every case.
			if(snoozeTime == null)
				snoozeTime = "";

			if(audioClip == null)
				audioClip = "";

			if (repeatCount > 0)
				repCount = String.valueOf(repeatCount);

			String audioReminder = runTimeFormat + DELIMITER + snoozeTime + DELIMITER + repCount + DELIMITER + audioClip;
			String value = AUDIOREMINDER + COLON + audioReminder + CRLF;
			put( AUDIOREMINDER, value );
		}
	}


	/**
	 * This function sets the due date for a todo item.
	 *
	 * @param month month of the due date
	 * @param date date of the due date
	 * @param year year of the due date
	 * @param hour hour of the due date
	 * @param min minute of the due date
	 * @param sec second of the due date
	 */
	public void setDueDate(int month, int date, int year, int hour, int min, int sec)
	{
		String dateformat = convertDateFormat(month, date, year, hour, min, sec);

		if(dateformat != null)
		{
			String value = DUE + COLON + dateformat + CRLF;
			put( DUE, value );
		}
	}

	/**
	 * This function sets the end date for an event.
	 *
	 * @param month month of the end date
	 * @param date date of the end date
	 * @param year year of the end date
	 * @param hour hour of the end date
	 * @param min minute of the end date
	 * @param sec second of the end date
	 */
	public void setEndDate(int month, int date, int year, int hour, int min, int sec)
	{
		String dateformat = convertDateFormat(month, date, year, hour, min, sec);

		if(dateformat != null)
		{
			String value = DTEND + COLON + dateformat + CRLF;
			put( DTEND, value );
		}
	}

	/**
	 * This function sets the location for an event or reminder.
	 *
	 * @param loc location of the event or reminder
	 */
	public void setLocation(String loc)
	{
		if(loc == null) return ;
		loc = loc.trim();

		if(!(loc.equals("")))
		{
			String value = LOCATION + COLON + loc + CRLF;
			put( LOCATION, value );
		}
	}

	/**
	 * This function sets the mail reminder into the event properties table of this object.
	 * The mail reminder properties are stored separated by delimiter.
	 *
	 * @param month month of the run-time for the mail reminder
	 * @param date date of the run-time for the mail reminder
	 * @param year year of the run-time for the mail reminder
	 * @param hour hour of the run-time for the mail reminder
	 * @param min minute of the run-time for the mail reminder
	 * @param sec second of the run-time for the mail reminder
	 * @param snoozeTime duration of the snooze time. Must be in HHMM format
	 * @param repeatCount number of times to repeat the reminder
	 * @param emailAddress name of the mail used for the mail reminder
	 * @param note short text description of the reminder
	 */
	public void setMailReminder(int month, int date, int year, int hour, int min, int sec, String snoozeTime, int repeatCount, String emailAddress, String note)
	{
		String runTimeFormat = convertDateFormat(month, date, year, hour, min, sec);

		if(runTimeFormat != null)
		{
			// Fields are run time, snooze, repeat count, address and note, in that order.
			String mailReminder =  runTimeFormat + DELIMITER + (snoozeTime == null ? "" : snoozeTime) + DELIMITER + (repeatCount) + DELIMITER + (emailAddress == null ? "" : emailAddress) + DELIMITER + (note == null ? "" : note);
			String value = MAILREMINDER + COLON + mailReminder + CRLF;
			put( MAILREMINDER, value );
		}
	}

	/**
	 * This function sets the number of recurrences for an event or reminder.
	 *
	 * @param rec number of recurrences for this event or reminder.
	 */
	public void setNumberRecurrences(int rec)
	{
		// Any int is stored, including zero and negative numbers.
		String value = NUMRECURRENCES + COLON + rec + CRLF;
		put( NUMRECURRENCES, value );

	}

	/**
	 * This function sets the priority for an event, todo item or reminder.
	 *
	 * @param priority priority of this event, todo item or reminder.
	 */
	public void setPriority(int priority)
	{
		// Negative priorities are ignored. There is no upper bound.
		if(priority < 0) return;
		String value = PRIORITY + COLON + priority + CRLF;
		put( PRIORITY, value );
	}

	/**
	 * This function sets the recurrence dates into a table of this object.
	 *
	 * @param month month of the recurrence date, required
	 * @param date date of the recurrence date, required
	 * @param year year of the recurrence date, required
	 * @param hour hour of the recurrence date
	 * @param min minute of the recurrence date
	 * @param sec second of the recurrence date
	 */
	public void setRecurrenceDate(int month, int date, int year, int hour, int min, int sec)
	{
		String currRecDate = "";
		String formatedDate = "";
		// Dates add up over calls. For example, two calls give
		// "RDATE:20010307T090000;20010314T090000" plus CRLF.
		String oldRecDate = (String)get( RECURRENCEDATE );

		if(oldRecDate != null)
		{
			// Trimming removes the stored CRLF before the next date is added after a delimiter.
			oldRecDate = oldRecDate.trim();
			currRecDate = oldRecDate + DELIMITER;
		}
		else
			currRecDate = RECURRENCEDATE + COLON;

		formatedDate = convertDateFormat(month, date, year, hour, min, sec);

		// With an invalid date, the line is rewritten unchanged, or as "RDATE:" alone when no date
		// was stored yet.
		if(formatedDate != null)
			currRecDate = currRecDate + formatedDate + DELIMITER;

		if (currRecDate.endsWith(DELIMITER))
			currRecDate = currRecDate.substring(0, currRecDate.length() - 1);

		String value = currRecDate + CRLF;
		put( RECURRENCEDATE, value );
	}

	/**
	 * This function sets the recurrence rules for an event or reminder.
	 * Example recurrence rule:
	 * RRULE:FREQ=YEARLY;INTERVAL=2;UNTIL=20010610T063000Z
	 *
	 * @param rule recurrence rule for this event or reminder.
	 */
	public void setRecurrenceRule(String rule)
	{
		// Pass only the rule body, such as "FREQ=YEARLY;INTERVAL=2". The "RRULE:" prefix is added
		// here, so passing the full example from the doc above would repeat it.
		String value = RECURRENCERULE + COLON + rule + CRLF;
		put( RECURRENCERULE, value );
	}

	/**
	 * This method sets the start date of the event.
	 *
	 * @param month month of the start date
	 * @param date date of the start date
	 * @param year year of the start date
	 * @param hour hour of the start date
	 * @param min minute of the start date
	 * @param sec second of the start date
	 */
	public void setStartDate(int month, int date, int year, int hour, int min, int sec)
	{
		String formatedDate = convertDateFormat(month, date, year, hour, min, sec);

		if(formatedDate != null)
		{
			String value = STARTDATE + COLON + formatedDate + CRLF;
			put( STARTDATE, value );
		}
	}

	/**
	 * This function sets the status for an event, todo list item or reminder.
	 *
	 * @param status status for the event, todo list item or reminder.
	 */
	public void setStatus(String status)
	{
		// The empty check runs before trimming, so a value of only spaces reaches the list check
		// and fails it there.
		if (status == null || status.equals("")) return ;
		status = status.trim();

		if ((status.equalsIgnoreCase (STATUS_ACCEPTED ) ||
			 status.equalsIgnoreCase (STATUS_NEEDSACTION ) ||
			 status.equalsIgnoreCase (STATUS_SENT) ||
			 status.equalsIgnoreCase (STATUS_TENTATIVE) ||
			 status.equalsIgnoreCase (STATUS_CONFIRMED) ||
			 status.equalsIgnoreCase (STATUS_DECLINED ) ||
			 status.equalsIgnoreCase (STATUS_COMPLETED ) ||
			 status.equalsIgnoreCase (STATUS_DELEGATED )))
		{
			// Unlike setAttendee, the caller's spelling is kept, not changed to upper case.
			String value = STATUS + COLON + status + CRLF;
			put( STATUS, value );
		}
	}

	/**
	 * This function sets the summary for an event, todo list item or reminder.
	 * @param summary summary of the event or reminder.
	 */
	public void setSummary(String summary)
	{
		if (summary == null) return ;
		summary = summary.trim();

		if (summary.equals("")) return ;

		String value = SUMMARY + COLON + summary + CRLF;
		put( SUMMARY, value );
	}

	/**
	 * converts input data into iCalendar format.
	 *
	 */
	private String convertDateFormat(int month, int date, int year, int hour, int min, int sec)
	{
		// Day must be 1-31 and month 1-12, and the year must have exactly four digits. Day and
		// month are not checked against each other. Hour, minute and second are not range checked.
		if( ( date <=0 || date > 31) ||
			( month <=0 || month >12 ) ||
			( (year <=0) || (String.valueOf(year).length() != 4) )
		  ) return null;

		// Builds YYYYMMDDTHHMMSS with no time zone suffix. For example (3, 7, 2001, 9, 5, 0) gives
		// "20010307T090500".
		String dateformat = String.valueOf(year);

		// Values 0-9 get a leading zero, so each field is two digits wide.
		if((month/10) == 0)
			dateformat = dateformat +"0"+ month;
		else
			dateformat = dateformat + month;

		if((date/10) == 0)
			dateformat = dateformat + "0"+ date;
		else
			dateformat = dateformat + date;

		dateformat = dateformat + "T";

		if((hour/10) == 0)
			dateformat = dateformat + "0"+ hour;
		else
			dateformat = dateformat + hour;

		if((min/10) == 0)
			dateformat = dateformat + "0"+ min;
		else
			dateformat = dateformat + min;

		if((sec/10) == 0)
			dateformat = dateformat + "0"+ sec;
		else
			dateformat = dateformat + sec;

		return  dateformat;
	}


	// list of all the categories possible for an event, reminder or todo item.
	private static final String[ ] ALLCATEGORIES = {CATG_APPOINTMENT, CATG_BUSINESS, CATG_EDUCATION, CATG_HOLIDAY, CATG_MEETING,
													CATG_MISCELLANEOUS, CATG_PERSONAL, CATG_PHONECALL, CATG_SICKDAY, CATG_SPECIALOCC,
													CATG_TRAVEL, CATG_VACATION };

	/**
	 * Each name is both the Hashtable key and the property name written out, so renaming one
	 * changes the output.
	 */
	private static final String CLASSIFICATION = "CLASS";
	private static final String DCREATED = "DCREATED";
	private static final String DCOMPLETED = "COMPLETED";
	private static final String DESC = "DESCRIPTION";
	private static final String DISPLAYREMINDER = "DALARM";
	private static final String AUDIOREMINDER = "AALARM";
	private static final String DUE = "DUE";
	private static final String DTEND = "DTEND";

	private static final String LOCATION = "LOCATION";
	private static final String MAILREMINDER = "MALARM";
	private static final String NUMRECURRENCES = "RNUM";
	private static final String RECURRENCEDATE = "RDATE";
	private static final String RECURRENCERULE = "RRULE";
	private static final String STARTDATE = "DTSTART";
	private static final String SUMMARY = "SUMMARY";
	private static final String PRIORITY = "PRIORITY";


	/**
	 * Must stay one character long: the trailing-delimiter removal drops exactly one character.
	 */
	private static final String DELIMITER = ";";
	private static final String COLON = ":";
	private static final String CRLF = "\r\n";
	private static final String EQUAL = "=";



}
