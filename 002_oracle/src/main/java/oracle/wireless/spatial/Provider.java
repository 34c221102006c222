package oracle.wireless.spatial;

/**
 * Class for storing information about providers.
 *
 */
public class Provider
{
// attributes
    private final String m_name;
    /**
     * All fields are final, so a Provider cannot change after construction. Any field may be null,
     * and none is checked here.
     */
    private final String m_providerImpl;
    private final String m_url;
    private final String m_userName;
    private final String m_userPassword;
    private final String m_parameters;
    private final String m_isoLocales;

// constructors
    /**
     * Null constructor. No data is set via this constructor.
     */
    public Provider()
    {
        // Every getter of an instance built this way returns null.
        this.m_name = null;
        this.m_providerImpl = null;
        this.m_url = null;
        this.m_userName = null;
        this.m_userPassword = null;
        this.m_parameters = null;
        this.m_isoLocales = null;
    }

    /**
     * Create an instance of Provider with the given values.
     *
     * @param providerName Name of the provider.
     * @param providerImpl Instantiable class implementation of the provider.
     * @param url URL of the provider server (or gateway).
     * @param userName User name for HTTP Basic Authentication.
     * @param userPassword User password for HTTP Basic Authentication.
     * @param parameters Parameters of the service provider.
     * @param isoLocales ISO locale values (delimited by comma) supported by this provider.
     * @param corporateURL Location (URL) of the corporate sales representative details. (<b>It is currently ignored.</b>)
     * @param serviceVersion Version of the service in use. (<b>It is currently ignored.</b>)
     * @param corporateLogoURL Location (URL) of the corporate sales logo to be displayed. (<b>It is currently ignored.</b>)
     */
    public Provider(String providerName, String providerImpl, String url,
                    String userName, String userPassword, String parameters, String isoLocales,
                    String corporateURL, String serviceVersion, String corporateLogoURL)
    {
        // corporateURL, serviceVersion and corporateLogoURL are accepted but not stored, so
        // nothing on this class can return them.
        this.m_name = providerName;
        this.m_providerImpl = providerImpl;
        this.m_url = url;
        this.m_userName = userName;
        this.m_userPassword = userPassword;
        this.m_parameters = parameters;
        this.m_isoLocales = isoLocales;
    }

    /**
     * Create an instance of Provider with the given values.
     *
     * @param providerName Name of the mapping provider.
     * @param providerImpl Instantiable class implementation of the provider.
     * @param url URL of the mapping server (or gateway).
     * @param userName User name for HTTP Basic Authentication.
     * @param userPassword User password for HTTP Basic Authentication.
     * @param parameters Parameters of the service provider.
     */
    public Provider(String providerName, String providerImpl, String url,
                    String userName, String userPassword, String parameters)
    {
        this.m_name = providerName;
        this.m_providerImpl = providerImpl;
        this.m_url = url;
        this.m_userName = userName;
        this.m_userPassword = userPassword;
        this.m_parameters = parameters;
        // Providers built with this constructor have no locales, so getISOLocales returns null for
        // them, not an empty string.
        this.m_isoLocales = null;
    }

// get methods

    /**
     * Get the name of the service provider.
     *
     * @return String Provider name.
     */
    public String getProviderName()
    {
        return this.m_name;
    }

    /**
     * Get the implementation of the service provider. It is a value such as
     * <code>com.services.lbs.MyServiceProvider</code>.
     *
     * @return String Instantiable class implementation of the service provider.
     */
    public String getProviderImpl()
    {
        return this.m_providerImpl;
    }

    /**
     * Get the URL of the service provider.
     *
     * @return String Provider URL.
     */
    protected String getURL()
    {
        // This getter and the user name, password and parameters getters are protected, so only
        // subclasses and classes in this package can read them.
        return this.m_url;
    }

    /**
     * Get the user name used with the URL for HTTP Basic Authentication.
     *
     * @return String User name.
     */
    protected String getUserName()
    {
        return this.m_userName;
    }

    /**
     * Get the user password used with the URL for HTTP Basic Authentication.
     *
     * @return String User password.
     */
    protected String getUserPasswd()
    {
        return this.m_userPassword;
    }

    /**
     * Get the parameters needed by the service provider.
     *
     * @return String Parameters needed by the provider.
     */
    protected String getParameters()
    {
        return this.m_parameters;
    }

    /**
     * Get the comma delimited ISO locales supported by this service provider.
     *
     * @return String ISO locales separated by comma.
     */
    public String getISOLocales()
    {
        // Returns the comma-delimited string exactly as given; no splitting, trimming or
        // validation is done here.
        return this.m_isoLocales;
    }


}
