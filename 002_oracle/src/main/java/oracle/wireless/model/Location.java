package oracle.wireless.model;

/**
 * This represents an address location, extending the basic definition of <code>Point</code>.
 */
public interface Location extends Point
{
    /**
     * Get the company name associated with this location.
     *
     * @return companyName The company name of this location.
     */
    public String getCompanyName();

    /**
     * Set the company name associated with this location.
     *
     * @param companyName Company name.
     */
    public void setCompanyName(String companyName);

    /**
     * Get the address line 1 of this location.
     *
     * @return addressLine1 Address line 1 of this location.
     */
    public String getAddressLine1();

    /**
     * Set the address line 1 of this location.
     *
     * @param addressLine1 Address line 1.
     */
    public void setAddressLine1(String addressLine1);

    /**
     * Get the address line 2 of this location.
     *
     * @return addressLine2 Address line 2 of this location.
     */
    public String getAddressLine2();

    /**
     * Set the address line 2 of this location.
     *
     * @param addressLine2 Address line 2.
     */
    public void setAddressLine2(String addressLine2);

    /**
     * Get the city line of this location.
     *
     * @return addressLastLine City line of this location.
     */
    public String getAddressLastLine();

    /**
     * Set the city line of this location.
     *
     * @param addressLastLine City line.
     */
    public void setAddressLastLine(String addressLastLine);

    /**
     * Get the block information of this location.
     *
     * @return block Block information of this location.
     */
    public String getBlock();

    /**
     * Set the block information of this location.
     *
     * @param block Block information.
     */
    public void setBlock(String block);

    /**
     * Get the city name of this location.
     *
     * @return city City name of this location.
     */
    public String getCity();

    /**
     * Set the city name of this location.
     *
     * @param city City name.
     */
    public void setCity(String city);

    /**
     * Get the county name of this location.
     *
     * @return county County name of this location.
     */
    public String getCounty();

    /**
     * Set the county name of this location.
     *
     * @param county County name.
     */
    public void setCounty(String county);

    /**
     * Get the state name of this location.
     *
     * @return state State name of this location.
     */
    public String getState();

    /**
     * Set the state name of this location.
     *
     * @param state State name.
     */
    public void setState(String state);

    /**
     * Get the postal code of this location.
     *
     * @return postalCode Postal code of this location.
     */
    public String getPostalCode();

    /**
     * Set the postal code of this location.
     *
     * @param postalCode Postal code.
     */
    public void setPostalCode(String postalCode);

    /**
     * Get the postal code extension digits (ZIP+4, etc) of this location.
     *
     * @return postalCodeExt Postal code extension digits of this location.
     */
    public String getPostalCodeExt();

    /**
     * Set the postal code extension digits (ZIP+4, etc) of this location.
     *
     * @param postalCodeExt Postal code extension digits.
     */
    public void setPostalCodeExt(String postalCodeExt);

    /**
     * Get the country name of this location.
     *
     * @return country Country name of this location.
     */
    public String getCountry();

    /**
     * Set the country name of this location.
     *
     * @param country Country name.
     */
    public void setCountry(String country);

    /**
     * Get the match mode of this location.
     *
     * @return matchMode Match mode of this location.
     */
    public String getMatchMode();

    /**
     * Set the match mode of this location.
     *
     * @param matchMode Match mode.
     */
    public void setMatchMode(String matchMode);
}
