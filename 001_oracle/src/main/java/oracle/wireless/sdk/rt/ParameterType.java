package oracle.wireless.sdk.rt;

/**
 * OracleAS Wireless SDK ParameterType
 *<p>
 * This class represents the various Parameter types that
 * the SDK supports.
 */
public class  ParameterType
{
    /**
     * n must be declared before the constants. Static initializers run in text order, so SYSTEM
     * gets 0 and APPLICATION gets 1.
     */
    private static int         n                        = 0;
    public static final ParameterType SYSTEM                    = new ParameterType(n++);
    public static final ParameterType APPLICATION               = new ParameterType(n++);

    /**
     * Private Constructor.
     * <p>
     * @param   index   The type of the parameter to create.
     */
    private ParameterType(int index)
    {
        this.index = index;
    }

    /**
     * A new array is built on each call, in index order.
     */
    public ParameterType[] getAllTypes()
    {
        ParameterType [] allTypes = new ParameterType[2];
        allTypes[0] = SYSTEM;
        allTypes[1] = APPLICATION;
        return allTypes;
    }

    private int index;
}
