package oracle.wireless.spatial.router;

import java.util.Hashtable;

/**
 * RoutingSettings specifies the routing parameters, map size, and orientation.<br>
 * These parameters are optional; the router uses them to specify the packaged response.
 * If method setBasicOptions is not used, the default settings are
 * requestMap = true and requestGeometry = false.<br>
 *
 * For secondary options settings there are several required (R) and not required (NR) settings:
 * Avoid the following roads               R or NR
 * Ferry                           NR
 * Toll                            NR
 * Limited access highway(s)       NR
 *
 *
 * Preference for the route         R or NR
 * Optimization                     NR
 *
 * Maneuver map display             R or NR
 * Height                           R
 * Width                            R
 * Scale                            NR
 * Zoom level                       NR
 *
 * Overview map display             R or NR
 * Height                          R
 * Width                           R
 * Scale                           NR
 * Zoom level                      NR
 *
 * Legend:
 * NR      Not required
 * R       Required
 *
 * @see         RoutingResult
 * @see         oracle.wireless.spatial.router.Router
 */
public class RoutingSettings
{

/**
 * Optimize the shortest time.
 */
    public static final String SHORTEST_TIME    = "ShortestTime";

/**
 * Optimize the shortest distance.
 */
    public static final String SHORTEST_DISTANCE = "ShortestDistance";

/**
 * Include maps in the response.
 */
    private boolean m_requestMap;

/**
 * Include the route geometry in the response, where each element is a
 * representation of the polyline segment in a list of points.
 */
    private boolean m_requestGeometry;

    /**
     * Maps a RoutingOption to its String value. Only options set through setSecondaryOption are
     * present.
     */
    private Hashtable m_secOptions;

    /**
     * Maps a RoutingOption to a Boolean required flag. Defaults are filled in by the constructor.
     */
    private Hashtable m_secOptRequired;

/**
 * Creates a RoutingSettings object.<br>
 */
    public RoutingSettings()
    {
        // Defaults to maps requested and geometry not requested, as the class comment states.
        this (true, false);
    }

/**
 * creates a RoutingSettings object.
 * @param requestMap, the map is requested or not.
 * @param requestGeometry, the geometry is requested or not.
 */
    public RoutingSettings (boolean requestMap, boolean requestGeometry) {
        m_requestGeometry = requestGeometry;
        m_requestMap = requestMap;
        // Both tables are created per instance, so two settings objects never share option values.
        m_secOptions = new Hashtable();
        m_secOptRequired = new Hashtable();
        m_secOptRequired.put(RoutingOption.avoidFerry, new Boolean(false));
        m_secOptRequired.put(RoutingOption.avoidLimitedAccessHwy, new Boolean(false));
        m_secOptRequired.put(RoutingOption.avoidToll, new Boolean(false));
        // Map heights and widths are required by default; the avoid, scale, zoom and optimization
        // options are not. The format options are left out and read as not required.
        m_secOptRequired.put(RoutingOption.maneuverMapHeight, new Boolean(true));
        m_secOptRequired.put(RoutingOption.maneuverMapWidth, new Boolean(true));
        m_secOptRequired.put(RoutingOption.overviewMapHeight, new Boolean(true));
        m_secOptRequired.put(RoutingOption.overviewMapWidth, new Boolean(true));
        m_secOptRequired.put(RoutingOption.maneuverMapScale, new Boolean(false));
        m_secOptRequired.put(RoutingOption.maneuverMapZoomLevel, new Boolean(false));
        m_secOptRequired.put(RoutingOption.overviewMapScale, new Boolean(false));
        m_secOptRequired.put(RoutingOption.overviewMapZoomLevel, new Boolean(false));
        m_secOptRequired.put(RoutingOption.optimization, new Boolean(false));
    }

/**
 * Specifies the basic settings for the orientation of the Map and the content of the response.
 * @param requestMap          Specifies if the router should request maps to be included in the response.
 * @param requestGeometry     Specifies if the router should include the geometry in the response.
 */
    public void setBasicOptions (boolean requestMap, boolean requestGeometry) {
        // Overwrites both flags at once; each flag can also be set on its own through its setter.
        m_requestGeometry = requestGeometry;
        m_requestMap = requestMap;
    }

/**
 * Specifies if maps should be requested in the response of the routing operation.
 * @param requestMap Specifies if the router should request maps to be included in the
 *response.
 */
    public void setRequestMap(boolean requestMap) {
        m_requestMap = requestMap;
    }

/**
 * Specifies if the geometry should be included in the response of the routing operation.
 * @param  requestGeometry specifies if the router should include the geometry in the response.
 */
    public void setRequestGeometry(boolean requestGeometry) {
        m_requestGeometry = requestGeometry;
    }

/**
 * Queries whether maps should be requested in the response of the routing operation.
 * @return   A boolean, true if indicated, false otherwise.
 */
    public boolean isMapRequested() {
        return m_requestMap;
    }

/**
 * Queries whether geometry should be included in the response.
 * @return   A boolean, true if indicated, false otherwise.
 */
    public boolean isGeometryRequested() {
        return m_requestGeometry;
    }

/**
 * Adds a single secondary setting to the secondary settings table.<br>
 * The method is idempotent.
 * @param option the key that refers to the data value, one of the RoutingOption members
 * @param value the value of the secondary option.
 */
    public void setSecondaryOption (RoutingOption option, String value){
        // A repeated put replaces the earlier value for the same key. Hashtable throws
        // NullPointerException for a null option or value.
        m_secOptions.put(option, value);
    }

/**
 * Sets whether the specified option is optionally required or not.
 * @param option the option
 * @param required true if the option is required; otherwise false.
 */
    public void setSecondaryOptionRequired(RoutingOption option, boolean required)
    {
        // Also accepts options without a default, such as the map formats, which then get an
        // explicit flag.
        m_secOptRequired.put(option, new Boolean(required));
    }

    /**
     * Indicates whether the secondary option for the specified routing operation
     * is required or optional.
     * @param  option the option.
     * @return true if the option is required; otherwise false.
     */
    public boolean isSecondaryOptionRequired(RoutingOption  option) {
        // The cast relies on this table holding only Boolean values, which every writer in this
        // class ensures.
        Boolean b = ((Boolean) m_secOptRequired.get(option));
        // options never registered (e.g. map formats) count as not required
        if (b != null && b.booleanValue())
            return true;
        return false;
    }

/**
 * Retrieves a secondary setting of the routing object.<br>
 * @param option the key of the secondary setting.
 * @return   The value of the setting, or null if it is not set.
 */
    public String getSecondaryOption(RoutingOption option){
         // Returns the stored value's string form, or null when the option was never set. A null
         // option throws NullPointerException from Hashtable.get.
         Object obj = null;
         obj = m_secOptions.get(option);
         if (obj != null) return obj.toString();
         return null;
    }
}
