/*
 * Parses a date or time string into integer fields for year, month, day, hours, minutes, seconds
 * and a zone offset in milliseconds, splitting it on fixed delimiter characters. The constructor
 * picks one of five private parsers from the type code. Each parser scans a char array with a
 * chain of loops, where each loop starts one past the delimiter the previous loop stopped on and
 * collects characters in a buffer that Integer.parseInt then converts. All parsing happens during
 * construction, and the getters only read the fields afterwards. A field the chosen parser does
 * not fill stays 0, and a null string leaves every field 0.
 */
package oracle.panama.xhtml.view.processors;

/**
 * @description <b>DateTime</b> is the programmatically understandable 
 * representation of the string passed in.
 */
public class DateTime
{

    /**
     * Kept only as input for the parsers; no getter returns it.
     */
    private String dateTime;

    /**
     * Type codes for the constructor; any other value matches no branch, so no parser runs and
     * every numeric field stays 0.
     */
    public static final int DATETIME = 1;
    public static final int TIME = 2;
    public static final int DATE = 3;
    public static final int YEARMONTH = 4;
    public static final int MONTHDAY = 5;

    /**
     * Parsed components; each keeps Java's default 0 unless the parser chosen by the type code
     * sets it.
     */
    int year;
    int month;
    int day;
    int hours;
    int minutes;
    int seconds;
    /**
     * Offset from UTC in milliseconds, positive after a '+' and negative after a '-'.
     */
    int zoneOffset;
    /**
     * First '+', '-' or 'Z' found after the seconds, or the char default 0 when none was seen; it
     * decides whether an offset is parsed and with which sign.
     */
    private char charUTC;

    /**
     * Constructor for the DateTime object
     * 
     * @param datetime the string to parse
     * @param type one of DATETIME, TIME, DATE, YEARMONTH or MONTHDAY
     */
    public DateTime(String datetime, int type)
    {
        this.dateTime = datetime;
        // The whole parse runs inside the constructor, so a malformed field throws
        // NumberFormatException here and no object is returned.
        if (type == DATETIME)
        {
            this.initializeDateTime();
        }
        else if (type == TIME)
        {
            this.initializeTime();
        }
        else if (type == DATE)
        {
            this.initializeDate();
        }
        else if (type == YEARMONTH)
        {
            this.initializeYearMonth();
        }
        else if (type == MONTHDAY)
        {
            this.initializeMonthDay();
        }
    }


    /**
     * Reads year-month-dayThours:minutes:seconds with an optional 'Z' or signed hh:mm zone; for
     * example "2004-05-10T13:20:00+05:30" gives 2004, 5, 10, 13, 20, 0 and an offset of
     * 19,800,000. Each loop copies characters up to its delimiter and records where it stopped.
     * The increment after each loop steps past that delimiter, so the next field begins on its
     * first digit.
     */
    private void initializeDateTime()
    {
        if (dateTime != null)
        {
            int extrahours = 0;
            int extraminutes = 0;
            int len;
            char[] dArray = dateTime.toCharArray();
            int i;
            len = dateTime.length();
            StringBuffer yearbuff = new StringBuffer();
            StringBuffer monthbuff = new StringBuffer();
            StringBuffer daybuff = new StringBuffer();
            StringBuffer hoursbuff = new StringBuffer();
            StringBuffer minutesbuff = new StringBuffer();
            StringBuffer secondsbuff = new StringBuffer();
            StringBuffer extrahoursbuff = new StringBuffer();
            StringBuffer extraminutesbuff = new StringBuffer();
            // Each end marker starts at 0 and changes only when its loop finds a delimiter.
            int yearEnd = 0, monthEnd = 0, dayEnd = 0, hoursEnd = 0, minutesEnd = 0, zoneIndex = 0, extraHoursEnd = 0;


            // for year
            for (i = 0; i < len; i++)
            {
                if (dArray[i] == '-')
                {
                    yearEnd = i;
                    break;
                }
                else
                {
                    yearbuff.append(dArray[i]);
                }
            }

            yearEnd++;
            //for month
            for (i = yearEnd; i < len; i++)
            {
                if (dArray[i] == '-')
                {
                    monthEnd = i;
                    break;
                }
                else
                {
                    monthbuff.append(dArray[i]);
                }
            }
            monthEnd++;
            // for day
            for (i = monthEnd; i < len; i++)
            {
                if (dArray[i] == 'T')
                {
                    dayEnd = i;
                    break;
                }
                else
                {
                    daybuff.append(dArray[i]);
                }
            }
            dayEnd++;
            // for hours
            for (i = dayEnd; i < len; i++)
            {
                if (dArray[i] == ':')
                {
                    hoursEnd = i;
                    break;
                }
                else
                {
                    hoursbuff.append(dArray[i]);
                }
            }
            hoursEnd++;
            // for minutes
            for (i = hoursEnd; i < len; i++)
            {
                if (dArray[i] == ':')
                {
                    minutesEnd = i;
                    break;
                }
                else
                {
                    minutesbuff.append(dArray[i]);
                }
            }
            minutesEnd++;
            // for seconds
            for (i = minutesEnd; i < len; i++)
            {
                // A '-' here is read as a zone sign, because the earlier loops have already used
                // up the date's hyphens.
                if (dArray[i] == '+' || dArray[i] == '-' || dArray[i] == 'Z')
                {
                    charUTC = dArray[i];
                    zoneIndex = i;
                    break;
                }
                else
                {
                    secondsbuff.append(dArray[i]);
                }
            }

            // zoneIndex is still 0 when no zone char was found, so this test alone does not show
            // that a zone exists; the charUTC check below does.
            if (zoneIndex < len)
            {
                if (charUTC == '+' || charUTC == '-')
                {
                    // Step past the sign, so the hour digits start the buffer.
                    zoneIndex++;
                    // get extra hours for GMT
                    for (i = zoneIndex; i < len; i++)
                    {
                        if (dArray[i] == ':')
                        {
                            extraHoursEnd = i;
                            break;
                        }
                        else
                        {
                            extrahoursbuff.append(dArray[i]);
                        }
                    }
                    extraHoursEnd++;
                    // get extra minutes for GMT
                    for (i = extraHoursEnd; i < len; i++)
                    {
                        // Everything after the zone colon becomes the minutes, for example "30"
                        // from "+05:30".
                        extraminutesbuff.append(dArray[i]);
                    }
                }
            }
            // Each buffer must hold only an integer; an empty field, or a fraction such as "00.5"
            // in the seconds, makes parseInt throw NumberFormatException.
            year = Integer.parseInt(yearbuff.toString());
            month = Integer.parseInt(monthbuff.toString());
            day = Integer.parseInt(daybuff.toString());
            hours = Integer.parseInt(hoursbuff.toString());
            minutes = Integer.parseInt(minutesbuff.toString());
            seconds = Integer.parseInt(secondsbuff.toString());
            if (charUTC == '+')
            {
                extrahours = Integer.parseInt(extrahoursbuff.toString());
                extraminutes = Integer.parseInt(extraminutesbuff.toString());
                // Converts hours and minutes to milliseconds: +05:30 gives 5*3,600,000 + 30*60,000
                // = 19,800,000.
                zoneOffset = (extrahours * 60 * 60 * 1000) + (extraminutes * 60 * 1000);
            }
            else if (charUTC == '-')
            {
                extrahours = Integer.parseInt(extrahoursbuff.toString());
                extraminutes = Integer.parseInt(extraminutesbuff.toString());
                // The sign applies to the whole offset, so -08:00 gives -28,800,000.
                zoneOffset = -((extrahours * 60 * 60 * 1000) + (extraminutes * 60 * 1000));
            }
            else
            {
                // Both 'Z' and a missing zone char mean an offset of 0.
                zoneOffset = 0;
            }
        }
    }

    /**
     * Uses the same scan as the time part of initializeDateTime but starts at index 0. Here
     * minutesEnd and secondsEnd hold the positions of the first and second colon, which become the
     * starts of minutes and seconds after the increments. For example, "13:20:00Z" gives 13, 20, 0
     * with offset 0, and "13:20:00-08:00" gives offset -28,800,000.
     */
    private void initializeTime()
    {
        if (dateTime != null)
        {
        	int len = dateTime.length();
            int extrahours = 0;
            int extraminutes = 0;
            int i;
            char[] dArray = dateTime.toCharArray();

            
            StringBuffer hoursbuff = new StringBuffer();
            StringBuffer minutesbuff = new StringBuffer();
            StringBuffer secondsbuff = new StringBuffer();
            StringBuffer extrahoursbuff = new StringBuffer();
            StringBuffer extraminutesbuff = new StringBuffer();
            int  hoursEnd = 0, minutesEnd = 0, zoneIndex = 0, extraHoursEnd = 0, secondsEnd = 0;

            // for hours
            for (i = hoursEnd; i < len; i++)
            {
                if (dArray[i] == ':')
                {
                    minutesEnd = i;
                    break;
                }
                else
                {
                    hoursbuff.append(dArray[i]);
                }
            }
            minutesEnd++;
            // for minutes
            for (i = minutesEnd; i < len; i++)
            {
                if (dArray[i] == ':')
                {
                    secondsEnd = i;
                    break;
                }
                else
                {
                    minutesbuff.append(dArray[i]);
                }
            }
            secondsEnd++;
            // for seconds
            for (i = secondsEnd; i < len; i++)
            {
                if (dArray[i] == '+' || dArray[i] == '-' || dArray[i] == 'Z')
                {
                    charUTC = dArray[i];
                    zoneIndex = i;
                    break;
                }
                else
                {
                    secondsbuff.append(dArray[i]);
                }
            }

            if (zoneIndex < len)
            {
                if (charUTC == '+' || charUTC == '-')
                {
                    zoneIndex++;
                    // get extra hours for GMT
                    for (i = zoneIndex; i < len; i++)
                    {
                        if (dArray[i] == ':')
                        {
                            extraHoursEnd = i;
                            break;
                        }
                        else
                        {
                            extrahoursbuff.append(dArray[i]);
                        }
                    }
                    extraHoursEnd++;
                    // get extra minutes for GMT
                    for (i = extraHoursEnd; i < len; i++)
                    {
                        extraminutesbuff.append(dArray[i]);
                    }
                }
            }
            // Year, month and day are not set by this parser and stay 0.
            hours = Integer.parseInt(hoursbuff.toString());
            minutes = Integer.parseInt(minutesbuff.toString());
            seconds = Integer.parseInt(secondsbuff.toString());
            if (charUTC == '+')
            {
                extrahours = Integer.parseInt(extrahoursbuff.toString());
                extraminutes = Integer.parseInt(extraminutesbuff.toString());
                zoneOffset = (extrahours * 60 * 60 * 1000) + (extraminutes * 60 * 1000);
            }
            else if (charUTC == '-')
            {
                extrahours = Integer.parseInt(extrahoursbuff.toString());
                extraminutes = Integer.parseInt(extraminutesbuff.toString());
                zoneOffset = -((extrahours * 60 * 60 * 1000) + (extraminutes * 60 * 1000));
            }
            else
            {
                zoneOffset = 0;
            }
        }
    }

    /**
     * Reads year-month-day, for example "2004-05-10Z" gives 2004, 5, 10. monthEnd and dayEnd mark
     * the hyphens that come before the month and the day.
     */
    private void initializeDate()
    {
        if (dateTime != null)
        {
            int len = dateTime.length();
            int i;
            char[] dArray = dateTime.toCharArray();
            StringBuffer yearbuff = new StringBuffer();
            StringBuffer monthbuff = new StringBuffer();
            StringBuffer daybuff = new StringBuffer();
            int monthEnd = 0, dayEnd = 0;

            // for year
            for (i = 0; i < len; i++)
            {
                if (dArray[i] == '-')
                {
                    monthEnd = i;
                    break;
                }
                else
                {
                    yearbuff.append(dArray[i]);
                }
            }
            monthEnd++;
            //for month
            for (i = monthEnd; i < len; i++)
            {
                if (dArray[i] == '-')
                {
                    dayEnd = i;
                    break;
                }
                else
                {
                    monthbuff.append(dArray[i]);
                }
            }
            dayEnd++;
            // for day
            for (i = dayEnd; i < len; i++)
            {
                // A 'Z' ends the day and anything after it is ignored; dates get no zone offset,
                // so zoneOffset stays 0.
                if (dArray[i] == 'Z')
                {
                    break;
                }
                else
                {
                    daybuff.append(dArray[i]);
                }
            }

            year = Integer.parseInt(yearbuff.toString());
            month = Integer.parseInt(monthbuff.toString());
            day = Integer.parseInt(daybuff.toString());

        }
    }


    /**
     * Reads year-month, for example "2004-05" gives 2004 and 5; the month runs up to a 'Z' or the
     * end of the string.
     */
    private void initializeYearMonth()
    {
        if (dateTime != null)
        {
            int len = dateTime.length();
            int i;
            char[] dArray = dateTime.toCharArray();
            StringBuffer yearbuff = new StringBuffer();
            StringBuffer monthbuff = new StringBuffer();
            int monthEnd = 0;

            // for year
            for (i = 0; i < len; i++)
            {
                if (dArray[i] == '-')
                {
                    monthEnd = i;
                    break;
                }
                else
                {
                    yearbuff.append(dArray[i]);
                }
            }
            monthEnd++;
            //for month
            for (i = monthEnd; i < len; i++)
            {
                if (dArray[i] == 'Z')
                {
                    break;
                }
                else
                {
                    monthbuff.append(dArray[i]);
                }
            }

            year = Integer.parseInt(yearbuff.toString());
            month = Integer.parseInt(monthbuff.toString());
        }
    }


    /**
     * Reads month-day, for example "05-10" gives month 5 and day 10; the year stays 0.
     */
    private void initializeMonthDay()
    {
        if (dateTime != null)
        {
            int len = dateTime.length();
            int i;
            char[] dArray = dateTime.toCharArray();

            StringBuffer monthbuff = new StringBuffer();
            StringBuffer daybuff = new StringBuffer();
            int dayStart = 0;

            // for month
            for (i = 0; i < len; i++)
            {
                if (dArray[i] == '-')
                {
                    dayStart = i;
                    break;
                }
                else
                {
                    monthbuff.append(dArray[i]);
                }
            }
            dayStart++;
            //for day
            for (i = dayStart; i < len; i++)
            {
                if (dArray[i] == 'Z')
                {
                    break;
                }
                else
                {
                    daybuff.append(dArray[i]);
                }
            }

            month = Integer.parseInt(monthbuff.toString());
            day = Integer.parseInt(daybuff.toString());

        }
    }


    /**
     * Returns 0 unless the type was DATETIME, DATE or YEARMONTH.
     */
    public int getYear()
    {
        return year;
    }


    /**
     * Returns 0 unless the type was DATETIME, DATE, YEARMONTH or MONTHDAY.
     */
    public int getMonth()
    {
        return month;
    }


    /**
     * Returns 0 unless the type was DATETIME, DATE or MONTHDAY.
     */
    public int getDay()
    {
        return day;
    }


    /**
     * This getter and the minute and second getters return 0 unless the type was DATETIME or TIME.
     */
    public int getHours()
    {
        return hours;
    }


    public int getMinutes()
    {
        return minutes;
    }


    public int getSeconds()
    {
        return seconds;
    }


    /** Returns the time zone offset in milliseconds. */
    public int getZoneOffset()
    {
        return zoneOffset;
    }
}
