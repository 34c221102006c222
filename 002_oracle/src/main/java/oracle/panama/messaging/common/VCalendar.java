package oracle.panama.messaging.common;

import java.util.Hashtable;

public class VCalendar extends Hashtable
{
    //VCalendar property tags
    public static final String MIME = "text/x-vCalendar";
    public static final String PHONE_MODEL = "phone-model";
    
    // default port to dest 
    public final static int DEST_PORT = 9205;
    // default port to org
    public final static int ORG_PORT =0x0;
    
    //CR LF
    public final static String CRLF = "\r\n";

   //VCalendar List
    public final static String VERSION = "VERSION";
    public final static String EVENT = "Event";
    public final static String TODO = "Todo";

     // BEGIN:VCALENDAR property
    public final static String BEGINVCAL = "BEGIN:VCALENDAR";

    // END:VCALENDAR property
    public final static String ENDVCAL  = "END:VCALENDAR";

    // BEGIN:VEVENT property
    private final static String BEGINVEVENT = "BEGIN:VEVENT";

    // END:VEVENTproperty
    private final static String ENDVEVENT = "END:VEVENT";

    // BEGIN:VTODO property
    private final static String BEGINVTODO = "BEGIN:VTODO";

    //END:VTODO property
    private final static String ENDVTODO  = "END:VTODO";

    // Property delimiter
    private final static String COLON = ":";

    public VCalendar()
    {
        put(VERSION, VERSION+":1.0");
    }

    public void setPhoneModel(String model) {
        put(PHONE_MODEL, model);
    }

    public void setEvent(EventTodoProperties prop)
    {
        // A null argument is ignored and leaves earlier events unchanged.
        if (prop == null)
          return;

        String properties = "";
        String oldProperties = (String) get(EVENT);

        if (oldProperties != null)
           properties = oldProperties;

        // For example, two calls whose properties are SUMMARY:A and SUMMARY:B leave BEGIN:VEVENT,
        // SUMMARY:A, END:VEVENT, BEGIN:VEVENT, SUMMARY:B, END:VEVENT as CRLF-terminated lines in
        // call order.
        properties = properties + BEGINVEVENT + CRLF +
                               prop.getEventTodoProperties() + CRLF +
                               ENDVEVENT   + CRLF;
            put(EVENT, properties);

    }

    public void setTodo ( EventTodoProperties prop )
    {
        if (prop == null)
          return;

        String todoProp = "";
        String oldTodoProperties = (String) get(TODO);

        if (oldTodoProperties != null)
           todoProp = oldTodoProperties;

        todoProp = todoProp + BEGINVTODO + CRLF +
                     prop.getEventTodoProperties() + CRLF +
                    ENDVTODO   + CRLF;

        put (TODO, todoProp);
    }
}
