/*
 * Client for a push messaging server that sends packets and reads back delivery status, either
 * through a SOAP messaging gateway or by calling the inherited pushServer object directly. Each
 * public operation checks isMessagingGatewaySet. On the gateway route it builds an Apache SOAP
 * Call whose type mapping depends on the server version, which is fetched once and cached in
 * serverVersion; it then passes username, password and the argument as named parameters and turns
 * a SOAP failure or fault into a PushException. Servers whose version starts with 9.0.2. get a
 * registry in which four address classes share one element name, while other servers get one name
 * per class and may also get an HTTP callback listener thread for status notifications. Class
 * objects for parameter and mapping types are loaded on first use and kept in static fields shared
 * by all instances.
 */
package oracle.panama.messaging.push;

import java.util.Vector;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessageInfoSerializer;
import oracle.panama.messaging.common.MessagePartSerializer;
import oracle.panama.messaging.common.MessageSerializer;
import oracle.panama.messaging.common.MultiPartSerializer;
import oracle.panama.messaging.common.ems.EMSMessageSerializer;
import oracle.panama.messaging.common.ems.EMSServiceSerializer;
import oracle.panama.messaging.common.ems.LargeAnimationSerializer;
import oracle.panama.messaging.common.ems.LargePictureSerializer;
import oracle.panama.messaging.common.ems.PredefinedAnimationSerializer;
import oracle.panama.messaging.common.ems.PredefinedSoundSerializer;
import oracle.panama.messaging.common.ems.SmallAnimationSerializer;
import oracle.panama.messaging.common.ems.SmallPictureSerializer;
import oracle.panama.messaging.common.ems.TextFormatingSerializer;
import oracle.panama.messaging.common.ems.UserDefinedSoundSerializer;
import oracle.panama.messaging.common.ems.VCalServiceSerializer;
import oracle.panama.messaging.common.ems.VCardServiceSerializer;
import oracle.panama.messaging.common.ems.VariablePictureSerializer;
import oracle.panama.messaging.push.soap.AddressDataSerializer;
import oracle.panama.messaging.push.soap.DeviceAddressDataSerializer;
import oracle.panama.messaging.push.soap.EmailAddressDataSerializer;
import oracle.panama.messaging.push.soap.IMAddressDataSerializer;
import oracle.panama.messaging.push.soap.PacketSerializer;
import oracle.panama.messaging.push.soap.PhoneAddressDataSerializer;
import oracle.panama.messaging.push.soap.StatusSerializer;
import oracle.panama.messaging.push.soap.UserAddressDataSerializer;
import oracle.panama.messaging.push.soap.WAPPushAddressDataSerializer;
import oracle.panama.messaging.push.soap.WorkOrderSerializer;

import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.RPCMessage;
import org.apache.soap.rpc.Response;
import org.apache.soap.util.xml.QName;

/**
 * Per-instance state lives in serverVersion and httpCallbackListener, both filled lazily by the
 * first gateway operation. Inherited members such as pushServer, url, username, password,
 * statusListener and localHttpServerPort are read here but never assigned.
 */
public class Push extends PushClientBase  
{

	/**
	 * An empty value means the server version has not been fetched yet. checkServerVersion
	 * or sendMsg replaces it on first use.
	 */
	private String serverVersion = "";
	/**
	 * Compared with startsWith, so the trailing dot matters: a reported version of 9.0.2.1.0
	 * counts as 9.0.2, while 9.0.21 or a bare 9.0.2 does not. Nothing in this class reassigns it.
	 */
	private static String VERSION_902 = "9.0.2.";
	/**
	 * Non-null from the moment checkServerVersion starts a callback thread until
	 * removeStatusListener or a failed registration kills it and clears the field. Its being
	 * non-null is the only thing that stops a second listener thread from being started.
	 */
	private CallbackListener httpCallbackListener = null;
	/**
	 * Applied by sendMsg and send only when the message content is null or a String and no content
	 * type is set. Any other content object keeps whatever content type it already has.
	 */
	private static final String DEFAULT_TEXT_CONTENT_TYPE = "text/plain";


    /**
     * The server version is not fetched by this constructor. The first operation that needs it
     * does the fetch, so a bad gateway shows up there rather than here.
     */
    public Push(String messagingGatewayURL, String username, String password) throws PushException {
		super(messagingGatewayURL, username, password);
    }

	
    /**
     *
     *  Sends a packet to a PUSH Server with the "sendMsg" method; not supported
     *  by a 9.0.2 server.
     *  Leaving the <Content-Type> value empty in Message data would default it
     *  to "text/plain"
     */
    public WorkOrder[] sendMsg(Packet pkt) throws PushException
    {
		// On the gateway route an empty serverVersion is fetched first, so even the first call on
		// this instance is checked. On the direct pushServer path the version is never fetched
		// here.
		if ((serverVersion == null || serverVersion.length() == 0) && isMessagingGatewaySet())
			serverVersion = getServerVersion();
		// On the direct path serverVersion stays at its empty starting value, which never starts
		// with 9.0.2., so only the gateway route can be rejected here. Example: a gateway
		// reporting 9.0.2.0.0 makes this throw before the packet is touched or sent.
		if (serverVersion.startsWith(VERSION_902))
			throw new PushException("This method is not supported by Push server");
		
		// Defaulting the content type changes the caller's Message in place, so the packet still
		// carries text/plain after the call. A packet without a message is passed on unchanged.
		Message msg = pkt.getMessage();
		if (msg != null)
		{
			// The content is read before the type test, so a Message whose content is null is
			// treated like text and also gets the default type.
			Object content = msg.getContent();
			if (content == null || content instanceof String)
			{
				String encoding = msg.getContentType();
				// Only a null content type is replaced. A type that is already set, whatever its
				// value, is left alone.
				if (encoding == null)
					msg.setContentType(DEFAULT_TEXT_CONTENT_TYPE);
			}
		}
		// On the gateway route soapSendMsg goes through buildCall, which applies the
		// version-specific type mapping. Otherwise the pushServer object is called directly, with
		// a null first argument and the stored credentials.
		if (isMessagingGatewaySet())
			return soapSendMsg(pkt);
		else 
			return pushServer.sendMsg(null,username,password,pkt);
    }

    /**
     *
     *  Sends a packet to a PUSH Server.
     *  Leaving the <Content-Type> value empty in Message data would default it
     *  to "text/plain"
     */
    public WorkOrder[] send(Packet pkt) throws PushException
    {	
		// Unlike sendMsg, send does no server-version check, so it is not rejected here for a
		// 9.0.2 server. The content-type defaulting below works exactly as in sendMsg.
		Message msg = pkt.getMessage();
		if (msg != null)
		{
			Object content = msg.getContent();
			if (content == null || content instanceof String)
			{
				String encoding = msg.getContentType();
				if (encoding == null)
					msg.setContentType(DEFAULT_TEXT_CONTENT_TYPE);
			}
		}
		// Same dispatch as sendMsg: soapSend over the gateway, or pushServer.send with a null
		// first argument.
		if (isMessagingGatewaySet())
			return soapSend(pkt);
		else 
			return pushServer.send(null,username,password,pkt);
	}
	
	/**
	 * Gateway half of sendMsg. It performs a SOAP RPC named sendMsg with three named parameters
	 * and returns the WorkOrder array taken from the reply.
	 */
	private WorkOrder[] soapSendMsg(Packet pkt) throws PushException {
        // buildCall must run before the parameters are built. It fetches the server version if
        // still unknown and installs the registry that serializes the Packet. Any PushException
        // raised there surfaces with the fixed text about no response data from the gateway, and
        // the first gateway call may also start the callback listener.
        Call call = buildCall();
        ((RPCMessage) call).setMethodName("sendMsg");
        // Parameter order (username, password, then the argument) is the same in every SOAP call
        // of this class.
        Vector params = new Vector();
        // The String Class is cached in a static field the first time it is needed and reused by
        // every later parameter and call in every instance.
        params.addElement(
                new Parameter("username",
                        (stringClass == null) ? (stringClass =
                        loadClass("java.lang.String")) :
                        stringClass, username,
                        null));
        params.addElement(
                new Parameter("password",
                        (stringClass == null) ? (stringClass =
                        loadClass("java.lang.String")) :
                        stringClass, password,
                        null));
        // Declared as Packet, which the registry installed by buildCall maps to the packet element
        // with PacketSerializer. That mapping is what lets the call write the packet.
        params.addElement(
                new Parameter("packet",
                        (packetClass == null) ? (packetClass =
                        loadClass("oracle.panama.messaging.push.Packet")) :
                        packetClass, pkt,
                        null));
        ((RPCMessage) call).setParams(params);
        Response resp;
        try {
			// The target is the inherited url field. A transport or encoding failure arrives as
			// SOAPException and is rethrown as a PushException carrying its fault code and
			// message, so callers deal with one exception type.
			resp = call.invoke(url, "");
        } catch (SOAPException e) {
            throw new PushException("Caught SOAPException (" +
                    e.getFaultCode() + "): " +
                    e.getMessage());
        }
        WorkOrder[] wo = null;
        // A SOAP fault in the reply is never returned as data. Its fault code and fault string are
        // folded into the message of a thrown PushException.
        if (!resp.generatedFault()) {
            Parameter ret = resp.getReturnValue();
            Object value = ret.getValue();
            // The return value is cast straight to WorkOrder[]. The workOrder mapping in the
            // installed registry is what turns the reply's elements into WorkOrder objects.
            wo = (WorkOrder[]) value;
            
        } else {
            Fault fault = resp.getFault();
            throw new PushException("SOAP: Generated fault:   Fault Code   = " +
                    fault.getFaultCode() + "  " +
                    "Fault String = " +
                    fault.getFaultString());

        }
        return wo;
	}

	/**
	 * Same sequence as soapSendMsg, differing only in the remote method name send. A change to
	 * parameter handling or fault reporting in one should be matched in the other.
	 */
	private WorkOrder[] soapSend(Packet pkt) throws PushException {
        // For a 9.0.2 server this installs the older registry, and nothing on this path rejects
        // that version.
        Call call = buildCall();
        ((RPCMessage) call).setMethodName("send");
        Vector params = new Vector();
        params.addElement(
                new Parameter("username",
                        (stringClass == null) ? (stringClass =
                        loadClass("java.lang.String")) :
                        stringClass, username,
                        null));
        params.addElement(
                new Parameter("password",
                        (stringClass == null) ? (stringClass =
                        loadClass("java.lang.String")) :
                        stringClass, password,
                        null));
        params.addElement(
                new Parameter("packet",
                        (packetClass == null) ? (packetClass =
                        loadClass("oracle.panama.messaging.push.Packet")) :
                        packetClass, pkt,
                        null));
        ((RPCMessage) call).setParams(params);
        Response resp;
        try {
			resp = call.invoke(url, "");
        } catch (SOAPException e) {
            throw new PushException("Caught SOAPException (" +
                    e.getFaultCode() + "): " +
                    e.getMessage());
        }
        WorkOrder[] wo = null;
        if (!resp.generatedFault()) {
            Parameter ret = resp.getReturnValue();
            Object value = ret.getValue();
            wo = (WorkOrder[]) value;
            
        } else {
            Fault fault = resp.getFault();
            throw new PushException("SOAP: Generated fault:   Fault Code   = " +
                    fault.getFaultCode() + "  " +
                    "Fault String = " +
                    fault.getFaultString());

        }
        return wo;
	}

    /**
     *
     *  Get Status of the message based on workOrder objects
     */
    public Status getStatus(WorkOrder workOrder) throws PushException
    {
		// Same dispatch as the send methods: SOAP via the gateway, otherwise a direct getStatus on
		// pushServer with a null first argument.
		if (isMessagingGatewaySet())
			return soapGetStatus(workOrder);
		else 
			return pushServer.getStatus(null,username,password,workOrder);
	}
	
	
    /**
     * 	Get Status of the message based on workOrder objects
     **/
    private Status soapGetStatus(WorkOrder workOrder) throws PushException {
        // As in the send methods, this may first fetch the server version and start the callback
        // listener before the getStatus call is made.
        Call call = buildCall();
        ((RPCMessage) call).setMethodName("getStatus");
        Vector params = new Vector();
        params.addElement(
                new Parameter("username",
                        (stringClass == null) ? (stringClass =
                        loadClass("java.lang.String")) :
                        stringClass, username,
                        null));
        params.addElement(
                new Parameter("password",
                        (stringClass == null) ? (stringClass =
                        loadClass("java.lang.String")) :
                        stringClass, password,
                        null));
        // Typed as WorkOrder, so the workOrder mapping in either registry serializes it. The
        // workOrderClass cache is shared with the registry builders, and whichever code runs first
        // fills it.
        params.addElement(
                new Parameter("workOrder",
                        (workOrderClass == null) ? (workOrderClass =
                        loadClass("oracle.panama.messaging.push.WorkOrder")) :
                        workOrderClass, workOrder,
                        null));
        ((RPCMessage) call).setParams(params);
        Response resp;
        try {
            // Unlike the send methods, the failure text here starts with " SOAP:". The fault
            // branch below uses the same wording as they do.
            resp = call.invoke(url, "");
        } catch (SOAPException e) {
            throw new PushException(" SOAP: Caught SOAPException (" + e.getFaultCode() + "): " +
                    e.getMessage());
        }
        Status status = null;
        if (!resp.generatedFault()) {
            Parameter ret = resp.getReturnValue();
            Object value = ret.getValue();
            // Cast to Status. The status mapping, present in both registries, supplies the
            // deserializer for the reply.
            status = (Status) value;

        } else {
            Fault fault = resp.getFault();
            throw new PushException("SOAP: Generated fault:   Fault Code   = " +
                    fault.getFaultCode() + "  " +
                    "Fault String = " +
                    fault.getFaultString());

        }
        return status;
	}

    /**
     *
     *  Get Status of the messages based on a workOrders array
     */
    public Status[] getStatus(WorkOrder[] workOrders) throws PushException
    {
        // The batch form calls a different remote operation, getStatuses, on either route. The
        // single and array overloads of getStatus are chosen by the static type of the argument.
        if (isMessagingGatewaySet())
            return soapGetStatus(workOrders);
        else
            return pushServer.getStatuses(null,username,password,workOrders);
    }
	
	
    /**
     * 	Get Status of the messages based on a workOrders array
     **/
    private Status[] soapGetStatus(WorkOrder[] workOrders) throws PushException {
        // One SOAP round trip covers all the given work orders, and the reply is read as a Status
        // array.
        Call call = buildCall();
        ((RPCMessage) call).setMethodName("getStatuses");
        Vector params = new Vector();
        params.addElement(
                new Parameter("username",
                        (stringClass == null) ? (stringClass =
                        loadClass("java.lang.String")) :
                        stringClass, username,
                        null));
        params.addElement(
                new Parameter("password",
                        (stringClass == null) ? (stringClass =
                        loadClass("java.lang.String")) :
                        stringClass, password,
                        null));
        // The array Class is loaded by its binary name: a bracket, then L, the element class name
        // and a semicolon, a form Class.forName accepts for array types. It is cached apart from
        // workOrderClass.
        params.addElement(
                new Parameter("workOrders",
                        (workOrderArrayClass == null) ? (workOrderArrayClass =
                        loadClass("[Loracle.panama.messaging.push.WorkOrder;")) :
                        workOrderArrayClass, workOrders,
                        null));
        ((RPCMessage) call).setParams(params);
        Response resp;
        try {
            resp = call.invoke(url, "");
        } catch (SOAPException e) {
            throw new PushException(" SOAP: Caught SOAPException (" + e.getFaultCode() + "): " +
                    e.getMessage());
        }
        Status[] status = null;
        if (!resp.generatedFault()) {
            Parameter ret = resp.getReturnValue();
            Object value = ret.getValue();
            status = (Status[]) value;

        } else {
            Fault fault = resp.getFault();
            throw new PushException("SOAP: Generated fault:   Fault Code   = " +
                    fault.getFaultCode() + "  " +
                    "Fault String = " +
                    fault.getFaultString());

        }
        return status;
	}

    /**
     * Used for servers reporting 9.0.2. and builds a new registry on every call. Each entry ties a
     * Java class to an element name in the urn:oracle-panama-messaging-1.0 namespace under SOAP
     * encoding, with one serializer object used both to write and to read that type.
     */
    private SOAPMappingRegistry getSOAPMappingRegistry902() {
        SOAPMappingRegistry smr = 
                 new SOAPMappingRegistry();
        
        // Only AddressDataSerializer is created for the generic address forms. DeviceAddressData,
        // IMAddressData and UserAddressData get no serializer of their own here, unlike in
        // getDefaultSOAPMappingRegistry.
        AddressDataSerializer addrSer = new AddressDataSerializer();
		EmailAddressDataSerializer emailSer = new EmailAddressDataSerializer();
		PhoneAddressDataSerializer phoneSer = new PhoneAddressDataSerializer();
		WAPPushAddressDataSerializer wapSer= new WAPPushAddressDataSerializer();
        PacketSerializer packetSer = new PacketSerializer();
        MessagePartSerializer msgPartSer = new MessagePartSerializer();
        MultiPartSerializer multipartSer = new MultiPartSerializer();
        MessageSerializer msgSer = new MessageSerializer();
        MessageInfoSerializer msgInfoSer = new MessageInfoSerializer();
        StatusSerializer statusSer = new StatusSerializer();
        WorkOrderSerializer workOrderSer = new WorkOrderSerializer();
        EMSMessageSerializer emsMessageSer = new EMSMessageSerializer();
        PredefinedAnimationSerializer preDAnimationSer = new PredefinedAnimationSerializer();
        PredefinedSoundSerializer preDSoundSer = new PredefinedSoundSerializer();
        LargeAnimationSerializer largeAnimSer = new LargeAnimationSerializer();
        EMSServiceSerializer emsServiceSer = new EMSServiceSerializer();
        LargePictureSerializer largePicSer = new LargePictureSerializer();
        SmallAnimationSerializer smallAnimSer = new SmallAnimationSerializer();
        SmallPictureSerializer smallPicSer = new SmallPictureSerializer();
        TextFormatingSerializer textFormatingSer = new TextFormatingSerializer();
        UserDefinedSoundSerializer userDSoundSer = new UserDefinedSoundSerializer();
        VariablePictureSerializer varPicSer = new VariablePictureSerializer();
        VCalServiceSerializer vCalServiceSer = new VCalServiceSerializer();
        VCardServiceSerializer vCardServiceSer = new VCardServiceSerializer();
        /**********************************************************************
         *  Mapping Registry
         **********************************************************************/
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "addressData"), 
                       (addressDataClass == null) ? 
                       (addressDataClass = 
                        loadClass("oracle.panama.messaging.push.AddressData")) : 
                        addressDataClass, addrSer, addrSer);
        // DeviceAddressData uses the same addressData element name and the same
        // AddressDataSerializer as AddressData, so it is written as a plain addressData.
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "addressData"), 
                       (deviceAddressDataClass == null) ? 
                       (deviceAddressDataClass = 
                        loadClass("oracle.panama.messaging.push.DeviceAddressData")) : 
                        deviceAddressDataClass, addrSer, addrSer);
		// Email, phone and WAP push addresses keep their own element names and serializers in this
		// registry, as in the default one.
		smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
				new QName("urn:oracle-panama-messaging-1.0", 
						  "emailAddressData"), 
				(emailAddressDataClass == null) ? 
				(emailAddressDataClass = 
				 loadClass("oracle.panama.messaging.push.EmailAddressData")) : 
				 emailAddressDataClass, emailSer, emailSer);
		smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
				 new QName("urn:oracle-panama-messaging-1.0", 
					   "phoneAddressData"), 
				 (phoneAddressDataClass == null) ? 
				 (phoneAddressDataClass = 
				  loadClass("oracle.panama.messaging.push.PhoneAddressData")) : 
				  phoneAddressDataClass, phoneSer, phoneSer);
        // IMAddressData is the third subclass-style class folded into the addressData name here.
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0",
                                                 "addressData"), 
                       (imAddressDataClass == null) ? 
                       (imAddressDataClass = 
                        loadClass("oracle.panama.messaging.push.IMAddressData")) : 
                        imAddressDataClass, addrSer, addrSer);
		smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
				 new QName("urn:oracle-panama-messaging-1.0", 
					   "wapPushAddressData"), 
				 (wapPushAddressDataClass == null) ? 
				 (wapPushAddressDataClass = 
				  loadClass("oracle.panama.messaging.push.WAPPushAddressData")) : 
				  wapPushAddressDataClass, wapSer, wapSer);
        // UserAddressData is the fourth class sharing addressData. A new address class needs an
        // entry here as well as in the default registry, with a choice of which name a 9.0.2
        // server should see.
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "addressData"), 
                       (userAddressDataClass == null) ? 
                       (userAddressDataClass = 
                        loadClass("oracle.panama.messaging.push.UserAddressData")) : 
                        userAddressDataClass, addrSer, addrSer);
        // From here on the entries match getDefaultSOAPMappingRegistry one for one: status, work
        // order, packet, the message classes and the EMS content classes.
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "status"), 
                       (statusClass == null) ? 
                       (statusClass = 
                        loadClass("oracle.panama.messaging.push.Status")) : 
                        statusClass, statusSer, statusSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "workOrder"), 
                       (workOrderClass == null) ? 
                       (workOrderClass = 
                        loadClass("oracle.panama.messaging.push.WorkOrder")) : 
                        workOrderClass, workOrderSer, workOrderSer);
        // packetClass is the same static cache the send methods use for their packet parameter, so
        // whichever code runs first loads it and the other reuses it.
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "packet"), 
                       (packetClass == null) ? 
                       (packetClass = 
                        loadClass("oracle.panama.messaging.push.Packet")) : 
                        packetClass, packetSer, packetSer);
        // The message part, message, message info and multipart classes from the common package
        // are mapped identically in both registries.
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "messagePart"), 
                       (messagePartClass == null) ? 
                       (messagePartClass = 
                        loadClass("oracle.panama.messaging.common.MessagePart")) : 
                        messagePartClass, msgPartSer, msgPartSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "message"), 
                       (messageClass == null) ? 
                       (messageClass = 
                        loadClass("oracle.panama.messaging.common.Message")) : 
                        messageClass, msgSer, msgSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "messageInfo"), 
                       (messageInfoClass == null) ? 
                       (messageInfoClass = 
                        loadClass("oracle.panama.messaging.common.MessageInfo")) : 
                        messageInfoClass, msgInfoSer, msgInfoSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "multipart"), 
                       (multiPartClass == null) ? 
                       (multiPartClass = 
                        loadClass("oracle.panama.messaging.common.MultiPart")) : 
                        multiPartClass, multipartSer, multipartSer);
        // If any class in this list is missing at run time, loadClass throws NoClassDefFoundError
        // out of this method. That error is not a PushException, so the catch in
        // checkServerVersion does not turn it into the gateway message.
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "emsMessage"), 
                       (emsMessageClass == null) ? 
                       (emsMessageClass = 
                        loadClass("oracle.panama.messaging.common.ems.EMSMessage")) : 
                        emsMessageClass, emsMessageSer, emsMessageSer);
		smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
				new QName("urn:oracle-panama-messaging-1.0", 
						  "predefinedAnimation"), 
				(predefinedAnimationClass == null) ? 
				(predefinedAnimationClass = 
				 loadClass("oracle.panama.messaging.common.ems.PredefinedAnimation")) : 
				 predefinedAnimationClass, preDAnimationSer, preDAnimationSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "predefinedSound"), 
                       (predefinedSoundClass == null) ? 
                       (predefinedSoundClass = 
                        loadClass("oracle.panama.messaging.common.ems.PredefinedSound")) : 
                        predefinedSoundClass, preDSoundSer, preDSoundSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "largeAnimation"), 
                       (largeAnimationClass == null) ? 
                       (largeAnimationClass = 
                        loadClass("oracle.panama.messaging.common.ems.LargeAnimation")) : 
                        largeAnimationClass, largeAnimSer, largeAnimSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "emsService"), 
                       (emsServiceClass == null) ? 
                       (emsServiceClass = 
                        loadClass("oracle.panama.messaging.common.ems.EMSService")) : 
                        emsServiceClass, emsServiceSer, emsServiceSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "largePicture"), 
                       (largePictureClass == null) ? 
                       (largePictureClass = 
                        loadClass("oracle.panama.messaging.common.ems.LargePicture")) : 
                        largePictureClass, largePicSer, largePicSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "smallAnimation"), 
                       (smallAnimationClass == null) ? 
                       (smallAnimationClass = 
                        loadClass("oracle.panama.messaging.common.ems.SmallAnimation")) : 
                        smallAnimationClass, smallAnimSer, smallAnimSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "smallPicture"), 
                       (smallPictureClass == null) ? 
                       (smallPictureClass = 
                        loadClass("oracle.panama.messaging.common.ems.SmallPicture")) : 
                        smallPictureClass, smallPicSer, smallPicSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "textFormating"), 
                       (textFormatingClass == null) ? 
                       (textFormatingClass = 
                        loadClass("oracle.panama.messaging.common.ems.TextFormating")) : 
                        textFormatingClass, textFormatingSer, textFormatingSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "userDefinedSound"), 
                       (userDefinedSoundClass == null) ? 
                       (userDefinedSoundClass = 
                        loadClass("oracle.panama.messaging.common.ems.UserDefinedSound")) : 
                        userDefinedSoundClass, userDSoundSer, userDSoundSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "variablePicture"), 
                       (variablePictureClass == null) ? 
                       (variablePictureClass = 
                        loadClass("oracle.panama.messaging.common.ems.VariablePicture")) : 
                        variablePictureClass, varPicSer, varPicSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "vCalService"), 
                       (vCalServiceClass == null) ? 
                       (vCalServiceClass = 
                        loadClass("oracle.panama.messaging.common.ems.VCalService")) : 
                        vCalServiceClass, vCalServiceSer, vCalServiceSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "vCardService"), 
                       (vCardServiceClass == null) ? 
                       (vCardServiceClass = 
                        loadClass("oracle.panama.messaging.common.ems.VCardService")) : 
                        vCardServiceClass, vCardServiceSer, vCardServiceSer);
        // The registry is not cached. checkServerVersion installs the returned one on a single
        // Call, and the next operation builds another.
        return smr;
      }
 
	
	/**
	 * Used for every server version that does not start with 9.0.2. Each of the seven address
	 * classes gets its own element name and its own serializer, so every address kind is written
	 * under a distinct name.
	 */
	private SOAPMappingRegistry getDefaultSOAPMappingRegistry() {
        SOAPMappingRegistry smr = 
                 new SOAPMappingRegistry();
        
        AddressDataSerializer addrSer = new AddressDataSerializer();
        // The device, IM and user serializers are created only here; the 9.0.2 registry never uses
        // them.
        DeviceAddressDataSerializer devSer = new DeviceAddressDataSerializer();
		EmailAddressDataSerializer emailSer = new EmailAddressDataSerializer();
		PhoneAddressDataSerializer phoneSer = new PhoneAddressDataSerializer();
		IMAddressDataSerializer imSer = new IMAddressDataSerializer();
		WAPPushAddressDataSerializer wapSer= new WAPPushAddressDataSerializer();
		UserAddressDataSerializer userSer = new UserAddressDataSerializer();
        PacketSerializer packetSer = new PacketSerializer();
        MessagePartSerializer msgPartSer = new MessagePartSerializer();
        MultiPartSerializer multipartSer = new MultiPartSerializer();
        MessageSerializer msgSer = new MessageSerializer();
        MessageInfoSerializer msgInfoSer = new MessageInfoSerializer();
        StatusSerializer statusSer = new StatusSerializer();
        WorkOrderSerializer workOrderSer = new WorkOrderSerializer();
        EMSMessageSerializer emsMessageSer = new EMSMessageSerializer();
        PredefinedAnimationSerializer preDAnimationSer = new PredefinedAnimationSerializer();
        PredefinedSoundSerializer preDSoundSer = new PredefinedSoundSerializer();
        LargeAnimationSerializer largeAnimSer = new LargeAnimationSerializer();
        EMSServiceSerializer emsServiceSer = new EMSServiceSerializer();
        LargePictureSerializer largePicSer = new LargePictureSerializer();
        SmallAnimationSerializer smallAnimSer = new SmallAnimationSerializer();
        SmallPictureSerializer smallPicSer = new SmallPictureSerializer();
        TextFormatingSerializer textFormatingSer = new TextFormatingSerializer();
        UserDefinedSoundSerializer userDSoundSer = new UserDefinedSoundSerializer();
        VariablePictureSerializer varPicSer = new VariablePictureSerializer();
        VCalServiceSerializer vCalServiceSer = new VCalServiceSerializer();
        VCardServiceSerializer vCardServiceSer = new VCardServiceSerializer();
        /**********************************************************************
         *  Mapping Registry
         **********************************************************************/
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "addressData"), 
                       (addressDataClass == null) ? 
                       (addressDataClass = 
                        loadClass("oracle.panama.messaging.push.AddressData")) : 
                        addressDataClass, addrSer, addrSer);
        // Here DeviceAddressData is written as deviceAddressData by DeviceAddressDataSerializer,
        // whereas the 9.0.2 registry writes it as addressData.
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "deviceAddressData"), 
                       (deviceAddressDataClass == null) ? 
                       (deviceAddressDataClass = 
                        loadClass("oracle.panama.messaging.push.DeviceAddressData")) : 
                        deviceAddressDataClass, devSer, devSer);
		smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
								   new QName("urn:oracle-panama-messaging-1.0", 
											 "emailAddressData"), 
								   (emailAddressDataClass == null) ? 
								   (emailAddressDataClass = 
									loadClass("oracle.panama.messaging.push.EmailAddressData")) : 
									emailAddressDataClass, emailSer, emailSer);
		smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
							 new QName("urn:oracle-panama-messaging-1.0", 
									   "phoneAddressData"), 
							 (phoneAddressDataClass == null) ? 
							 (phoneAddressDataClass = 
							  loadClass("oracle.panama.messaging.push.PhoneAddressData")) : 
							  phoneAddressDataClass, phoneSer, phoneSer);
        // IMAddressData likewise gets imAddressData and IMAddressDataSerializer instead of sharing
        // the generic name.
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "imAddressData"), 
                       (imAddressDataClass == null) ? 
                       (imAddressDataClass = 
                        loadClass("oracle.panama.messaging.push.IMAddressData")) : 
                        imAddressDataClass, imSer, imSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "wapPushAddressData"), 
                       (wapPushAddressDataClass == null) ? 
                       (wapPushAddressDataClass = 
                        loadClass("oracle.panama.messaging.push.WAPPushAddressData")) : 
                        wapPushAddressDataClass, wapSer, wapSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "userAddressData"), 
                       (userAddressDataClass == null) ? 
                       (userAddressDataClass = 
                        loadClass("oracle.panama.messaging.push.UserAddressData")) : 
                        userAddressDataClass, userSer, userSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "status"), 
                       (statusClass == null) ? 
                       (statusClass = 
                        loadClass("oracle.panama.messaging.push.Status")) : 
                        statusClass, statusSer, statusSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "workOrder"), 
                       (workOrderClass == null) ? 
                       (workOrderClass = 
                        loadClass("oracle.panama.messaging.push.WorkOrder")) : 
                        workOrderClass, workOrderSer, workOrderSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "packet"), 
                       (packetClass == null) ? 
                       (packetClass = 
                        loadClass("oracle.panama.messaging.push.Packet")) : 
                        packetClass, packetSer, packetSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "messagePart"), 
                       (messagePartClass == null) ? 
                       (messagePartClass = 
                        loadClass("oracle.panama.messaging.common.MessagePart")) : 
                        messagePartClass, msgPartSer, msgPartSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "message"), 
                       (messageClass == null) ? 
                       (messageClass = 
                        loadClass("oracle.panama.messaging.common.Message")) : 
                        messageClass, msgSer, msgSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "messageInfo"), 
                       (messageInfoClass == null) ? 
                       (messageInfoClass = 
                        loadClass("oracle.panama.messaging.common.MessageInfo")) : 
                        messageInfoClass, msgInfoSer, msgInfoSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "multipart"), 
                       (multiPartClass == null) ? 
                       (multiPartClass = 
                        loadClass("oracle.panama.messaging.common.MultiPart")) : 
                        multiPartClass, multipartSer, multipartSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "emsMessage"), 
                       (emsMessageClass == null) ? 
                       (emsMessageClass = 
                        loadClass("oracle.panama.messaging.common.ems.EMSMessage")) : 
                        emsMessageClass, emsMessageSer, emsMessageSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "predefinedAnimation"), 
                       (predefinedAnimationClass == null) ? 
                       (predefinedAnimationClass = 
                        loadClass("oracle.panama.messaging.common.ems.PredefinedAnimation")) : 
                        predefinedAnimationClass, preDAnimationSer, preDAnimationSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "predefinedSound"), 
                       (predefinedSoundClass == null) ? 
                       (predefinedSoundClass = 
                        loadClass("oracle.panama.messaging.common.ems.PredefinedSound")) : 
                        predefinedSoundClass, preDSoundSer, preDSoundSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "largeAnimation"), 
                       (largeAnimationClass == null) ? 
                       (largeAnimationClass = 
                        loadClass("oracle.panama.messaging.common.ems.LargeAnimation")) : 
                        largeAnimationClass, largeAnimSer, largeAnimSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "emsService"), 
                       (emsServiceClass == null) ? 
                       (emsServiceClass = 
                        loadClass("oracle.panama.messaging.common.ems.EMSService")) : 
                        emsServiceClass, emsServiceSer, emsServiceSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "largePicture"), 
                       (largePictureClass == null) ? 
                       (largePictureClass = 
                        loadClass("oracle.panama.messaging.common.ems.LargePicture")) : 
                        largePictureClass, largePicSer, largePicSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "smallAnimation"), 
                       (smallAnimationClass == null) ? 
                       (smallAnimationClass = 
                        loadClass("oracle.panama.messaging.common.ems.SmallAnimation")) : 
                        smallAnimationClass, smallAnimSer, smallAnimSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "smallPicture"), 
                       (smallPictureClass == null) ? 
                       (smallPictureClass = 
                        loadClass("oracle.panama.messaging.common.ems.SmallPicture")) : 
                        smallPictureClass, smallPicSer, smallPicSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "textFormating"), 
                       (textFormatingClass == null) ? 
                       (textFormatingClass = 
                        loadClass("oracle.panama.messaging.common.ems.TextFormating")) : 
                        textFormatingClass, textFormatingSer, textFormatingSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "userDefinedSound"), 
                       (userDefinedSoundClass == null) ? 
                       (userDefinedSoundClass = 
                        loadClass("oracle.panama.messaging.common.ems.UserDefinedSound")) : 
                        userDefinedSoundClass, userDSoundSer, userDSoundSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "variablePicture"), 
                       (variablePictureClass == null) ? 
                       (variablePictureClass = 
                        loadClass("oracle.panama.messaging.common.ems.VariablePicture")) : 
                        variablePictureClass, varPicSer, varPicSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "vCalService"), 
                       (vCalServiceClass == null) ? 
                       (vCalServiceClass = 
                        loadClass("oracle.panama.messaging.common.ems.VCalService")) : 
                        vCalServiceClass, vCalServiceSer, vCalServiceSer);
        smr.mapTypes(org.apache.soap.Constants.NS_URI_SOAP_ENC, 
                       new QName("urn:oracle-panama-messaging-1.0", 
                                                 "vCardService"), 
                       (vCardServiceClass == null) ? 
                       (vCardServiceClass = 
                        loadClass("oracle.panama.messaging.common.ems.VCardService")) : 
                        vCardServiceClass, vCardServiceSer, vCardServiceSer);
        // The two registries are built as separate lists. A change to any non-address mapping has
        // to be made in getSOAPMappingRegistry902 too, or the two server versions will serialize
        // that type differently.
        return smr;
      }
 
 
    /**
     * Every SOAP operation gets its Call here, so the version fetch, registry choice and any
     * listener start happen before the method name and parameters are set.
     */
    private Call buildCall() throws PushException {
		Call call = createCall();
		// Order matters: the registry can only be chosen once the version is known, and
		// checkServerVersion fetches it while serverVersion is still empty.
		checkServerVersion(call);
		return call;
    }

/**
 * checkServerVersion
 * This method fetches the server version if not yet known and sets the
 * matching SOAP mapping registry on the call. For servers other than 9.0.2
 * it also starts the HTTP callback listener when a status listener is set.
 */
    private void checkServerVersion(Call call) throws PushException {
	// The whole body sits in one try, so a PushException from the version fetch or from callback
	// registration leaves as a new PushException reading "No response data from gateway." and the
	// original message is dropped.
	try 
	{
	    // A non-empty result is kept for the life of the instance and reused by every later call.
	    // An empty result makes the next call fetch again.
	    if (serverVersion == null || serverVersion.length() == 0)
		serverVersion = getServerVersion();
	    
	    // A 9.0.2 server gets only the older registry and never gets a callback listener, so a
	    // status listener is not served through HTTP callbacks on that version.
	    if (serverVersion.startsWith(VERSION_902))
		call.setSOAPMappingRegistry(getSOAPMappingRegistry902());
	    else
	    {
		call.setSOAPMappingRegistry(getDefaultSOAPMappingRegistry());
		// All three conditions must hold: a status listener is set in the base class, the local
		// port is positive, and no listener thread has been started yet. A port of 0 or below
		// skips the callback setup without raising an error.
		if (statusListener != null && localHttpServerPort > 0 && httpCallbackListener == null)
		{
		    // The field is assigned before soapRegisterCallback runs, so any checkServerVersion
		    // call made during registration finds it non-null and does not start a second
		    // listener.
		    httpCallbackListener = new CallbackListener(this, localHttpServerPort, statusListener);    
		    // Daemon status has to be set before start, or Thread throws
		    // IllegalThreadStateException. It also keeps the listener from holding the JVM open
		    // once the other non-daemon threads end.
		    httpCallbackListener.setDaemon(true);
		    httpCallbackListener.start();
		    try
		    {
			// Registration runs only after the listener thread has been started, so the thread
			// exists before the server is given its details.
			soapRegisterCallback();
		    } catch(PushException e)
		    {
			// On a failed registration the thread is killed and the field cleared, so the next
			// gateway call retries the whole setup. The rethrown exception is then replaced by the
			// outer catch.
			httpCallbackListener.kill();
			httpCallbackListener = null;
			throw e;
		    }
		}
	    }
	} catch(PushException e) 
	{	
	    // Also reached when getServerVersion throws. serverVersion then keeps its empty value, so
	    // the next gateway call retries the fetch.
	    throw new PushException("No response data from gateway.");	
	}
 		
	return;
    }

    /**
     * After the base class's own work, this also stops the HTTP callback thread and clears the
     * field, which lets a later gateway call with a new status listener start a fresh thread.
     */
    public void removeStatusListener() throws PushException {
	    // The base class runs first, so its part happens even when no callback thread was ever
	    // started, as on a 9.0.2 server or the direct route.
	    super.removeStatusListener();
	    if (httpCallbackListener != null)
	    {
		httpCallbackListener.kill();
		httpCallbackListener = null;
	    }
    }
	    

    /**
     * A lazily filled Class cache shared by every Push instance. A null field only means that
     * class has not been needed yet, and loadClass fills it on first use.
     */
    static Class stringClass;

    static Class packetClass;

    static Class workOrderClass;

    /**
     * Holds the Class for WorkOrder[], loaded from its array binary name and kept apart from
     * workOrderClass.
     */
    static Class workOrderArrayClass;

    /**
     * This cache and the address and content caches below it are filled only by the two registry
     * builders.
     */
    static Class addressDataClass;

    static Class deviceAddressDataClass;
	
	static Class emailAddressDataClass;
	
	static Class phoneAddressDataClass;

    static Class imAddressDataClass;
	
	static Class wapPushAddressDataClass;
	
	static Class userAddressDataClass;

    static Class statusClass;

    static Class messagePartClass;

    static Class messageClass;

    static Class messageInfoClass;

    static Class multiPartClass;

    static Class emsMessageClass;

    static Class predefinedAnimationClass;

    static Class predefinedSoundClass;

    static Class largeAnimationClass;

    static Class emsServiceClass;

    static Class largePictureClass;

    static Class smallAnimationClass;

    static Class smallPictureClass;

    static Class textFormatingClass;

    static Class userDefinedSoundClass;

    static Class variablePictureClass;

    static Class vCalServiceClass;

    static Class vCardServiceClass;

    /**
     * Resolves a fully qualified or array binary class name with Class.forName, which also
     * initializes the class. A ClassNotFoundException becomes NoClassDefFoundError, an unchecked
     * Error, so the ternary initializers can call this without declaring checked exceptions, and a
     * missing class escapes every PushException handler.
     */
    static Class loadClass(String pcn) {
        try {
            return Class.forName(pcn);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
	

}
