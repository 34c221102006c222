package oracle.wireless.sdk.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.panama.PanamaRuntimeException;
import oracle.panama.model.DeliveryContextAttribute;
import oracle.panama.model.Device;
import oracle.panama.model.MarkupLanguage;
import oracle.panama.model.MediaQueriable;
import oracle.panama.model.RtDevice;
import oracle.panama.model.Transformer;
import oracle.panama.xhtml.XDeliveryContextAttribute;
import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.XRequest;
import oracle.panama.xhtml.XRtDevice;
import oracle.wireless.sdk.SdkRequestWrapper;

import org.w3c.dom.Element;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * Runtime instantiation for a Delivery Context device. Holds the attributes
 * added during a particular request/response cycle and runs an attributes
 * provision the first time the device is retrieved for a request.
 *
 * The device data is stored in the SdkDeviceV2 instance that was passed as
 * the backupDevice. This component makes extensive use of
 * the backup device to look up device attributes.
 */
public class SdkRtDeviceImpl implements RtDevice{
  
    /**
     * Never null, which the constructor enforces. Attribute lookups fall back to it, and all media
     * and transformer queries go to it.
     */
    private SdkDeviceV2 backupDevice;
    /**
     * Not synchronized. Provisioning is meant to run at most once per instance.
     */
    private boolean provisioned=false;
    
    
    // attributes added at runtime, looked up before the backup device
    Map transientAttributes = new HashMap();
    
    public SdkRtDeviceImpl(SdkDeviceV2 backupDevice) {
        if(backupDevice == null)
            throw new NullPointerException("Back up device can not be set to null!");
        this.backupDevice = backupDevice;
    }    
    
    /**
     * Stored as the string "true" or "false".
     */
    public DeliveryContextAttribute addDeliveryContextAttribute(String name,
                                                                boolean value) {
        String[] vals = new String[1];
        vals[0] = String.valueOf(value);
    
        return addDeliveryContextAttribute(name, vals);        
    }
    
    /**
     * Stored as the decimal string, e.g. 42 becomes "42".
     */
    public DeliveryContextAttribute addDeliveryContextAttribute(String name,
                                                                int value) {
        return addDeliveryContextAttribute(name, String.valueOf(value));       
    }

    
    public DeliveryContextAttribute addDeliveryContextAttribute(String name,
                                                                String value) {
        if(value == null){
            throw new NullPointerException("Value parameter can not be null!");
        }
        String[] vals = new String[1];
        vals[0] = value;    
        return addDeliveryContextAttribute(name, vals);        
    }
    
    /**
     * The name must be known to the delivery context metadata; otherwise IllegalArgumentException
     * is thrown. A new value replaces any earlier transient attribute with the same name and
     * leaves the backup device unchanged.
     */
    public DeliveryContextAttribute addDeliveryContextAttribute(String name, String[] vals) {
      
      if(name == null)
        throw new NullPointerException("Name parameter can not be null!");
      
      // todo is below check necessary?
      DeliveryContextAttributeMetaData dcamd = 
        DeliveryContextMetaDataImpl.getInstance().lookupAttributeMetaData(name);
      if(dcamd == null)
        throw new IllegalArgumentException("Invalid name: \"" + name + 
                                           "\", could not find such attribute!");
      
      // create a transcient instance        
      DeliveryContextAttribute dca = new TransientDeliveryContextAttributeImpl(dcamd);
      dca.setValues(vals);
      transientAttributes.put(name, dca);      
    
      return dca;        
    }

    /**
     * @return the name of the device class
     */
    public String getName() {
        return backupDevice.getName();
    }

    /**
     * Given name, return an attribute object. The specific get methods
     * are often easier to use and convert the type of the returned value.
     * @param name
     * @return the transient DeliveryContextAttribute added for this name,
     * otherwise the attribute of the backup device; null for a blank name.
     */
    public DeliveryContextAttribute getDeliveryContextAttribute(String name) {    

        if (name == null) {
            throw new NullPointerException("The name parameter can not be null!");
        }
        // A whitespace-only name returns null without any lookup. Other names are looked up
        // exactly as given, without trimming.
        if(name.trim().length()==0){
          return null;
        }
        
        // first search for it in the transient cache
        DeliveryContextAttribute attr = (DeliveryContextAttribute)transientAttributes.get(name);
        if(attr != null){
            return attr;
        }
        
        // fall back to the backup device
        return backupDevice.getDeliveryContextAttribute(name);
    }
    
    public boolean getDeliveryContextAttributeBoolean(String name) {
        return DeviceV2Util.getAttributeBoolean(this, name);
    }
    
    public int getDeliveryContextAttributeInt(String name) {
      return DeviceV2Util.getAttributeInt(this, name);
    }
    
    public String getDeliveryContextAttributeString(String name) {
      return DeviceV2Util.getAttributeString(this, name);
    }
    
    public String[] getDeliveryContextAttributeLov(String name) {
      return DeviceV2Util.getAttributeLov(this, name);
    }
    
    public RtDevice getRtDevice(){
      return this;
    }
    
    /**
     * Provisioning runs only on the first call with a non-null request, and later calls return
     * this unchanged. If provision throws, the flag stays false, so the next call with a request
     * tries again.
     */
    public RtDevice getRtDevice(HttpServletRequest request) {      
        if(request != null && ! provisioned){
            AttributesProvisionDriverImpl.getInstance().provision(new AttributesProvisionContextImpl(request),
                                                                        this);
            provisioned = true;
            return this;    
        }
        return this;
    }

    /**
     * Always null here. Device data is reached through getXDevice or getMediaQueriable, both of
     * which return the backup device.
     */
    public Device getDevice(){
      return null;
    }

    public MediaQueriable getMediaQueriable(){
      return backupDevice;
    }

    public XDevice getXDevice(){
      return backupDevice;
    }

    public Transformer findTransformer(String languageVersion, MarkupLanguage markupLanguage) throws PanamaRuntimeException{
      return backupDevice.findTransformer(languageVersion,markupLanguage);
    }

    public Transformer getTransformer(String languageVersion, MarkupLanguage markupLanguage){
      return backupDevice.getTransformer(languageVersion, markupLanguage);
    }

    public String[] getUserAgents(){
      return backupDevice.getUserAgents();
    }

    public String[] getSupportedLanguageVersions(MarkupLanguage markupLanguage){
      return backupDevice.getSupportedLanguageVersions(markupLanguage);
    }

    public org.w3c.dom.Element getXMLErrorPage(){
      return backupDevice.getXMLErrorPage();
    }

    public org.w3c.dom.Element getXMLLoginPage(){
     return backupDevice.getXMLLoginPage();
    }

    /**
     * The X variants share the same transient map as the plain add and get methods.
     */
    public XDeliveryContextAttribute addXDeliveryContextAttribute(String name, String[] value){
      return addDeliveryContextAttribute(name, value);      
    }

    public XDeliveryContextAttribute addXDeliveryContextAttribute(String name, String value){
     return addDeliveryContextAttribute(name, value);
    }

    public XDeliveryContextAttribute addXDeliveryContextAttribute(String name, int value){
      return addDeliveryContextAttribute(name, value);
    }

    public XDeliveryContextAttribute addXDeliveryContextAttribute(String name, boolean value){
      return addDeliveryContextAttribute(name, value);
    }

    public XDeliveryContextAttribute getXDeliveryContextAttribute(String name){
      return getDeliveryContextAttribute(name);
    }
    
    /**
     * Media and format queries read only the backup device; transient attributes have no effect on
     * them.
     */
    public CSSStyleSheet getCSSStyleSheet(){
      return getXDevice().getCSSStyleSheet();
    }

    public String getDeviceCategoryName(){
      return getXDevice().getDeviceCategoryName();
    }

    public String getMediaType(){
      return getXDevice().getMediaType();
    }

    public boolean isMediaType(String mediaType){
      return getXDevice().isMediaType(mediaType);
    }

    public int getMediaFeatureInteger(String feature){
      return getXDevice().getMediaFeatureInteger(feature);
    }

    public double getMediaFeatureLength(String feature, String unit){
      return getXDevice().getMediaFeatureLength(feature, unit);
    }

    public boolean getMediaFeatureBoolean(String feature){
      return getXDevice().getMediaFeatureBoolean(feature);
    }

    public String getMediaFeatureString(String feature){
      return getXDevice().getMediaFeatureString(feature);
    }

    public java.util.HashSet getMediaFeatureSet(String feature){
      return getXDevice().getMediaFeatureSet(feature);
    }

    public String[] getAudioFormatPreferences(){
      return getXDevice().getAudioFormatPreferences();
    }

    public String[] getImageFormatPreferences(){
      return getXDevice().getImageFormatPreferences();
    }

    public String[] getVideoFormatPreferences(){
      return getXDevice().getVideoFormatPreferences();
    }

    /**
     * Only an SdkRequestWrapper triggers provisioning. Any other request type returns null rather
     * than this device.
     */
    public XRtDevice getXRtDevice(XRequest request){
      if(request instanceof SdkRequestWrapper){
        return getRtDevice((SdkRequestWrapper)request);
      }else{
        return null;
      }
    }
    
    /**
     * Lists the transient attributes first, then the backup device.
     */
    public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append("name: ");
      sb.append(getName());
      sb.append("\n");
      Iterator it = transientAttributes.values().iterator();
      while(it.hasNext()){
        DeliveryContextAttribute dca = (DeliveryContextAttribute)it.next();
        sb.append(dca.toString());
        sb.append("\n");
      }
      sb.append("\t backup device: ");
      sb.append("\n");
      
      sb.append(backupDevice.toString());
      return sb.toString();
    }

}

/*

 DESIGN:
 
 The base model for this design is:
 
 attribute name -> attribute value
 
 attribute value is a string or array of strings. If you need and int, boolean, etc. you will use
 the typed retrieval methods.
 
 You ask an RtDevice object for attributes by name, and the appropriate method on that object does the following:
 
 Look in the local repository of this request/response cycle transient dca
 Otherwise look in the underlying backup device

 
 */
