package oracle.wireless.sdk.model;

import java.io.Writer;
import java.util.Date;

import oracle.panama.PanamaException;
import oracle.panama.model.Device;
import oracle.panama.model.MarkupLanguage;
import oracle.panama.model.Transformer;
import oracle.panama.rt.xform.PostTransformer;
import oracle.panama.rt.xform.PreTransformer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Common Transfomer helper methods, to reduce the number of methods that a Transformer object needs to implement.
 *
 */
public abstract class SdkAbstractTransformer implements Transformer
{
    /**
     * Package-private, so classes in this package may set these fields directly.
     */
    String m_name;
    MarkupLanguage m_markupLanguage;
    String m_markupLanguageVersion;
    String m_mimeType;

    /**
     * The only abstract method. Every other Transformer method has a default in this class.
     */
    public abstract void transform(Element element, Writer writer) throws PanamaException;

     public SdkAbstractTransformer()
    {
    }

    public String getName()
    {
        return m_name;
    }
    public void setName(String name)
    {
        m_name = name;
    }

    /**
     * Get the mime type.
     * @return mime type
     */
    public String getMimeType()
    {
        return m_mimeType;
    }

    /**
     * Set the mime type.
     * @param mimeType AN arbitrary String name
     */
    public void setMimeType(String mimeType)
    {
        m_mimeType = mimeType;
    }

    /**
     * Gets the MarkupLanguage Version.
     * @return String
     */
     public String getMarkupLanguageVersion()
     {
         return m_markupLanguageVersion;
     }

    /**
     * Sets the markuplanguage version.
     * @param languageVersion String
     */
    public void setMarkupLanguageVersion(String languageVersion)
    {
        m_markupLanguageVersion = languageVersion;
    }

    /**
     * Gets the markup language associated with the transformer.
     * @return MarkupLanguage
     */
    public MarkupLanguage getMarkupLanguage()
    {
        return m_markupLanguage;
    }


    /**
     * @param markupLanguageStr MarkupLanguage
     */
    public final void setMarkupLanguage(String markupLanguageStr)
    {
        // Null, empty or unrecognised names fall back to MOBILE_XML, so this overload never stores
        // null.
        MarkupLanguage markupLanguage  = null;
        if ((markupLanguageStr != null) && (markupLanguageStr.length() > 0))
        {
            markupLanguage = MarkupLanguage.getMarkupLanguage(markupLanguageStr);
        }

        if (markupLanguage == null)
        {
            markupLanguage = MarkupLanguage.MOBILE_XML;
        }

        setMarkupLanguage(markupLanguage);

    }
    /**
     * Stores the value as given, including null. Both overloads are final, so subclasses cannot
     * change either one.
     */
    public final void setMarkupLanguage(MarkupLanguage markupLanguage)
    {
        m_markupLanguage = markupLanguage;
    }

    /**
     * Get the mobilexml version for which the transformer is valid.
     *
     * @return String
     * @see #getMarkupLanguageVersion()
     */
    public String getMobileXmlVersion()
    {
        // Shares its field with getMarkupLanguageVersion, so the two always return the same value.
        return m_markupLanguageVersion;
    }

    /**
     * Sets the mobilexml version for which the transformer is valid.
     * @param mobileXmlVersion String
     * @see #setMarkupLanguageVersion(java.lang.String)
     */
    public void setMobileXmlVersion(String mobileXmlVersion)
    {
        // Also overwrites the markup language version.
        m_markupLanguageVersion = mobileXmlVersion;
    }

    /**
     * Get the identity of the device represented by this object.
     */
    public Device  getDevice()
    {
        // No device is stored, because setDevice discards its argument, so this is always null.
        return null;
    }

    /**
     * Set the identity of the device represented by this object.
     * The device Id will be used to match requests for a specific device type if found, or else for a
     * matching vendor if found, else for naything if found.
     *
     */
    public void setDevice(Device device)
    {
    }

    /**
     * Add a device or vendor or category for which this transformer should be used. This device
     * list is used in conjunction with any device specified via {@link #setDevice}. If there is a
     * match in the device list primary or default, then this transformer will be used for the vendor
     * category or name.
     *
     * @see #setDevice
     */
    public void addDefaultForDevice(Device defaultForDevice)
    {
    }

    /**
     * Get the list of devices, vendors, and/or categories for which this transformer should be used.
     */
    public Device[] getDefaultForDevices()
    {
        // Always empty, because addDefaultForDevice keeps nothing. A new array is returned on each
        // call.
        return new Device[0];
    }

    /**
     * Remove a device or vendor or category for which this transformer should be used. This device
     * list is used in conjunction with any device specified via {@link #setDevice}. If there is a
     * match in the device list primary or default, then this transformer will be used for the vendor
     * category or name.
     *
     * @see #setDevice
     */
    public void removeDefaultDevice(Device defaultForDevice)
    {
    }

    /**
     * Gets the pre transform class instance.
     * @return PreTransformer
     */
    public PreTransformer getPreTransformer()
    {
        // Pre and post transformers are not supported. These getters and the class-name getters
        // return null, and the setters ignore their input.
        return null;
    }

    /**
     * Gets the post transform class instance.
     * @return PostTransformer
     */
    public PostTransformer getPostTransformer()
    {
        return null;
    }


    /**
     * Gets the pre transform class name.
     * @return String
     */
    public String getPreTransformerClassName()
    {
        return null;
    }

    /**
     * Sets the pre transform class name.
     * @param className String
     */
    public void setPreTransformerClassName(String className)
    {
    }

    /**
     * Gets the post transform class name.
     * @return String
     */
    public String getPostTransformerClassName()
    {
        return null;
    }

    /**
     * Sets the post transform class name.
     * @param className String
     */
    public void setPostTransformerClassName(String className)
    {
    }

    /**
     * Get the persistent ID of the this object.
     *
     */
    public long getId()
    {
        // Not persisted: the id is always 0, and delete, undoAll and setXML do nothing.
        return 0;
    }

    /**
     * Indicates whether this object is a system object.
     * System objects cannot be modified except by the product.
     *
     */
      public boolean isSystem()
      {
        // Never a system object. setSystem has no effect.
        return false;
      }

      /**
       * Set whether this object is a system object.
     * System objects cannot be modified except by the product.
       */
      public void setSystem(boolean isSystem)
      {
      }

      /**
       * @return name of type of object corresponding to this instance
       */
      public String getTypeName()
      {
        // No type name is kept, and getTypeId always returns 0.
        return null;
      }

      /**
       * @return type (e.g. Device.CATEGORY) corresponding to this object type
       */

      public int getTypeId()
      {
        return 0;
      }

    /**
     * Return the date/time that this object was created.
     *
     */
    public Date getCreatedDate()
    {
        // Creation and modification dates are not tracked, so both are null.
        return null;
    }

    /**
     * Return the date/time that this object was last modified.
     *
     */
    public Date getLastModifiedDate()
    {
        return null;
    }

    /**
     * Delete this object.
     */
    public void delete()
    {
    }

    /**
     * Undo all unsaved changes to objects in current object tree.
     *
     */
    public void undoAll()
    {
    }

    /**
     * Return XML for this object exactly as it would be saved in the storehouse.
     *
     * @return XML DOM Element as described in MobileXml
     */
    public Element toXML(Document doc) throws PanamaException
    {
        // Returns null rather than an element, so callers must allow for it.
        return null;
    }

    /**
     * Load object from XML representation.
     * Field values are restored with this call. If object already existed then its previous field
     * values, if any, are replaced with the values being set.
     * @param element the DOM Element describing object field values
     */
    public void setXML(Element element)  throws PanamaException
    {
    }
}
