/*
 * Loads deliveryContext.xml from the SDK repository directory once, into a lazily created
 * process-wide singleton, and serves the attribute descriptions built from it. init keeps only
 * DCAM elements containing at least one provider element. For each it records the name, the
 * element itself and the value type parsed from its first type element, both in an array for
 * iteration and in a name-keyed map for lookup. Neither collection changes after construction.
 */
package oracle.wireless.sdk.model;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import oracle.panama.core.DeliveryContextValueTypeImpl;
import oracle.wireless.sdk.SdkTranscoder;
import oracle.wireless.sdk.util.Logger;
import oracle.wireless.sdk.util.XML;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeliveryContextMetaDataImpl implements DeliveryContextMetaData {
    private static DeliveryContextMetaDataImpl ourInstance;
    private HashMap maps = new HashMap ();
    private DeliveryContextAttributeMetaData[] dcamds;

    /**
     * Synchronized so concurrent first calls build the instance and parse the file only once;
     * later calls take the lock but reuse the instance.
     */
    public synchronized static DeliveryContextMetaDataImpl getInstance() {
     if (ourInstance == null) {
       ourInstance = new DeliveryContextMetaDataImpl();
     }

     return ourInstance;
   }

   private DeliveryContextMetaDataImpl() {
     init();
   }

   private void init() {
     SdkRepository sdkRepository = SdkTranscoder.getRepository();
     File repositoryDir = sdkRepository.getRepositoryDir();
     String dcamFileName = repositoryDir.getAbsolutePath() + File.separator + "deliveryContext.xml";
     File file = new File(dcamFileName);
     Element rootElement = XML.createElement(file, null /*log*/, Logger.getInstance().getLogWriter());
     NodeList dcams = rootElement.getElementsByTagName("DCAM");
     int dcamsSize = dcams.getLength();
     Vector dcamsVector = new Vector();
     for (int i = 0; i < dcamsSize; i++) {
       Element oneDcam = (Element)dcams.item(i);
       NodeList nl = oneDcam.getElementsByTagName("provider");
       // DCAMs without a provider element are left out of both collections, so
       // lookupAttributeMetaData returns null for them just as for unknown names.
       if (nl != null && nl.getLength() > 0) {
         DeliveryContextAttributeMetaDataImpl dcamd = new DeliveryContextAttributeMetaDataImpl();
         String name = oneDcam.getAttribute("name");
         dcamd.setName(name);
         dcamd.setElement(oneDcam);
         DeliveryContextValueTypeImpl valueType = new DeliveryContextValueTypeImpl();
         // A DCAM with providers must contain a type element, since getTextNodeValue dereferences
         // the first one found.
         Element typeElement = (Element)oneDcam.getElementsByTagName("type").item(0);
         String type = getTextNodeValue(typeElement);
         valueType.deserializeFromString(type);
         dcamd.setValueType(valueType);
         dcamsVector.addElement(dcamd);
         // A duplicate name overwrites the earlier map entry while both stay in the array, so a
         // lookup returns the later one.
         this.maps.put(name, dcamd);
       }
     }
     this.dcamds = new DeliveryContextAttributeMetaData[dcamsVector.size()];
     dcamsVector.copyInto(this.dcamds);
   }

   /**
    * Returns the trimmed text of the first text-node child, or null when there is none; for <type>
    * x </type> it gives "x".
    */
   private String getTextNodeValue(Element element) {
     String textValue = null;
     NodeList nl = element.getChildNodes();
     for (int i = 0; i < nl.getLength(); i++) {
       Node node = nl.item(i);
       if (node.getNodeType() == Node.TEXT_NODE) {
         textValue = node.getNodeValue().trim();
         break;
       }
     }
     return textValue;
   }

  public DeliveryContextAttributeMetaData[] getDynamicAttributesMetaData() {
    // Returns the internal array itself, so every caller sees the same array.
    return this.dcamds;
  }

  public DeliveryContextAttributeMetaData lookupAttributeMetaData(String name) {
    // Blank names are rejected, but names are not trimmed before the lookup, so " a" does not find
    // an attribute named "a".
    if (name == null || name.trim().length() == 0) {
      throw new IllegalArgumentException("The parameter name can not be blank!");
    }
    return (DeliveryContextAttributeMetaData)this.maps.get(name);
  }
}
