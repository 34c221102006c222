package oracle.wireless.spatial.router;

/**
 * RoutingOption provides a list of static members to be used as keys
 * for secondary option settings.
 */
public class RoutingOption
{

    /**
     * Each option is a distinct instance with Object identity equality, used as a Hashtable key in
     * RoutingSettings. The private constructor keeps these constants the only keys.
     */
    public static final RoutingOption avoidFerry = new RoutingOption();

    public static final RoutingOption avoidToll = new RoutingOption();

    public static final RoutingOption avoidLimitedAccessHwy = new RoutingOption();

    public static final RoutingOption maneuverMapHeight = new RoutingOption();

    public static final RoutingOption maneuverMapScale = new RoutingOption();

    public static final RoutingOption maneuverMapWidth = new RoutingOption();

    public static final RoutingOption maneuverMapZoomLevel = new RoutingOption();


    public static final RoutingOption overviewMapHeight = new RoutingOption();

    public static final RoutingOption overviewMapScale = new RoutingOption();

    public static final RoutingOption overviewMapWidth = new RoutingOption();

    public static final RoutingOption overviewMapZoomLevel = new RoutingOption();

    /**
     * RoutingSettings does not register the two format options in its required table, so they
     * count as not required.
     */
    public static final RoutingOption maneuverMapFormat = new RoutingOption();

    public static final RoutingOption overviewMapFormat = new RoutingOption();

    public static final RoutingOption optimization = new RoutingOption();

    /*
    * (non-javadoc)
    * private constructor to avoid creation of more routing options
    */
    private RoutingOption()
    {
    }
}
