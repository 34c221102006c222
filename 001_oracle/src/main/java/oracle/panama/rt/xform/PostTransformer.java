package oracle.panama.rt.xform;

import oracle.panama.model.Device;

/**
 * The pluggable class used for executing arbitrary post processing on the
 * rendered output per device specification.
 */
public  interface PostTransformer {

   /**
    * Receives the whole rendered output as one string and returns the text to send to this device.
    */
   public String process(String content_p, Device device_p);

}
