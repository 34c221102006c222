/*
 * Produces one EcmaScript source string that seeds a client-side XForms runtime from a server-side
 * XForms document. build runs six builders in a fixed order, and each appends global assignments
 * (arrays, plus two functions) to one shared StringBuffer. The builders share naming rules that
 * derive script variable names from an instance id: getMidFromIid and getValidIdFromIid for
 * property variables, and a trailing "s" for schema descriptions. As a result, the recalculate
 * functions assign to the same variables that the declarations created. Every text value is
 * written as an escaped quoted literal, and every array is built with trailing commas that
 * removeLastComma trims before the closing bracket.
 */
package oracle.panama.xhtml.scripting;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import oracle.panama.xhtml.scripting.events.ASTEventsInfo;
import oracle.panama.xhtml.scripting.events.ActionDescription;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.parser.schema.XSDConstrainingFacet;
import oracle.xml.parser.schema.XSDNode;
import oracle.xml.parser.schema.XSDSimpleType;
import oracle.xml.parser.schema.XSDTypeConstants;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.RepeatProperties;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.XFormsReferrerAbstractElement;
import oracle.xml.xforms.doc.model.XFormsInstanceElement;
import oracle.xml.xforms.doc.model.XFormsModelElement;
import oracle.xml.xforms.doc.model.XFormsModelItemProperty;
import oracle.xml.xforms.doc.model.XFormsModelItemPropertyType;
import oracle.xml.xforms.doc.ui.UIContext;
import oracle.xml.xforms.doc.ui.UIProperties;
import oracle.xml.xforms.doc.ui.XFormsUIFormControlElement;
import oracle.xml.xforms.doc.ui.XFormsUIOutputElement;
import oracle.xml.xforms.doc.ui.XFormsUIParamElement;
import oracle.xml.xforms.doc.ui.XFormsUIRepeatElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.dependency.Graph;
import oracle.xml.xforms.processor.dependency.InstanceNode;
import oracle.xml.xforms.processor.dependency.Vertex;
import oracle.xml.xforms.util.SchemaUtil;
import oracle.xml.xforms.util.Util;
import oracle.xml.xforms.util.XDKUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The only field is the static instance, and every builder writes only into the buffers it is
 * given, so each call's output depends only on its arguments.
 */
public class EcmaScriptBuilder 
{
    /**
     * Created eagerly when the class is initialised; getInstance always hands back this one
     * object.
     */
    private static EcmaScriptBuilder instance = new EcmaScriptBuilder();

    /**
     * Private, so the shared instance from getInstance is the only way to reach the builders.
     */
    private EcmaScriptBuilder()
    {
    }

    public static EcmaScriptBuilder getInstance()
    {
        return instance;
    }
    
    
    /**
     * Concatenates the sections in this order: instance declarations, recalculate functions, uid
     * maps, event structures, repeat index map, initial action stack. Any XFormsException raised
     * by a builder propagates and no partial script is returned. Of the builders, only
     * buildEventsStructures reads the context.
     */
    public String build(XFormsDocument xfDoc, ScriptingContext context, 
                        boolean relevantNeeded,
                        boolean offSwitchNeeded)
        throws XFormsException
    {
        // Every builder appends its section to this one buffer, so the call order below is the
        // order the sections appear in the script.
        StringBuffer toReturn = new StringBuffer();

        // *** declarations of instance values, model item properties
        // and schema descriptions (xxxs)
        buildVariableDeclarationsScript(xfDoc, context, toReturn);

        // *** recalculateValues / recalculateMips functions
        buildRecalculateScript(xfDoc, context, toReturn);

        // *** uids, uidsIidsMap and altValues arrays
        buildUidsToIidsMap(xfDoc, context, toReturn);

        // *** action descriptions, targetEventNames, targetEventChains
        // and targetEventCounts
        buildEventsStructures(xfDoc, context, toReturn);
        
        // *** repeatIds and repeatIndices arrays
        buildRepeatIndexMap(xfDoc, context, toReturn);

        // *** build initial action stack
        buildInitialActionStack(xfDoc, context, toReturn);

        return toReturn.toString();
    }
    
  
    /**
     * Walks each model's instance elements and passes every top-level InstanceNode child to
     * addInstanceNodeDeclaration, which recurses through attributes and children. Declarations
     * collect in one buffer and iid names in another. For one node with iid n1, the output looks
     * like n1="x";n1c=true;...;n1s=[...];iids=["n1"];
     */
    public void buildVariableDeclarationsScript(XFormsDocument xfDoc, 
                                                ScriptingContext context,
                                                StringBuffer script)
      throws XFormsException
    {
        StringBuffer instanceDecl = new StringBuffer();
        StringBuffer iidsArray = new StringBuffer();

        // iidsArray lists every declared iid as a string, in the same depth-first order in which
        // the declarations are written.
        iidsArray.append("iids=[");

        XFormsModelElement[] models = xfDoc.getAllXFormsModelElements();
        for (int i=0;  i<models.length; i++)
        {
            XFormsModelElement model = models[i];
            NodeList instances = model.getXFormsInstanceElements();
            for (int j=0; j<instances.getLength(); j++)
            {
                XFormsInstanceElement instance = 
                    (XFormsInstanceElement)instances.item(j);
                NodeList instanceTopLevel = instance.getChildNodes();
                for (int k=0; k<instanceTopLevel.getLength(); k++)
                {
                    Node instanceItem = instanceTopLevel.item(k);
                    // Only InstanceNode children are declared; any other child of an instance
                    // element is skipped, and so is its subtree.
                    if (instanceItem instanceof InstanceNode) 
                    {
                        addInstanceNodeDeclaration((InstanceNode)instanceItem, 
                                                   iidsArray, instanceDecl);
                    }
                }
            }
        }
        // With no instance nodes at all, the buffer ends in '[' rather than a comma, so nothing is
        // removed and the result is iids=[];
        removeLastComma(iidsArray);
        iidsArray.append("];");

        // Declarations are written ahead of the iids array, so every name the array lists has
        // already been assigned.
        script.append(instanceDecl.toString());
        script.append(iidsArray.toString());
    }
    
    /**
     * Reads the events info from the context and emits one array variable per action description.
     * It then emits three arrays filled in the same loop, so index i of targetEventNames,
     * targetEventChains and targetEventCounts always describes the same target-event pair.
     */
    public void buildEventsStructures(XFormsDocument xfDoc, 
                                      ScriptingContext context,
                                      StringBuffer script)
      throws XFormsException
    {
        ASTEventsInfo eInfo = context.getEventsInfo();

        // ----- actionDescriptions
        // <name>=[...]; with elements
        // 0) action <string>
        // 1) preventDefault <boolean>
        // 2) stopPropagation <boolean>
        // 3) rangeStart <int>
        // 4) rangeEnd <int>
        // specific (not used for all actions)
        // 5.[single parameter] object id <string>
        // 5.[dispatch] toId <string>, 6.[dispatch] event <string>
        // 5.[setvalue] iid <string>, 6.[setvalue-literal] value <string>
        // 5.[setvalue] iid <string>, 6.[setvalue-binding] script <string>
        // 5.[load] url <string>, 6.[load] show <string>
        // 5.[load] iid <string>, 6.[load] show <string>
        StringBuffer actionDescriptions = new StringBuffer();


        // ----- targetEventNames 
        // elements correspond with targetEventChains and targetEventCounts
        // <id>_<event>
        StringBuffer targetEventNames = new StringBuffer();


        // ----- targetEventChains
        // for every target-event pair an array of the names of its
        // action descriptions
        // [["actionDescription_1", "actionDescription_2"], ...]
        StringBuffer targetEventChains = new StringBuffer();



        // ----- targetEventCounts
        // a zero count for every target-event pair
        StringBuffer targetEventCounts = new StringBuffer();


        // -------------------------------
        // actionDescriptions
        // -------------------------------
        Vector allDescriptions = eInfo.getActionDescriptions();
        // Each description becomes its own global array whose variable name is the description's
        // name; the chains below refer to these by that name.
        for (int i=0; i<allDescriptions.size(); i++)
        {
            ActionDescription actionDescription = 
                (ActionDescription)allDescriptions.elementAt(i);

            // action description is a variable holding an array
            String name = actionDescription.getName();
            // The name is written raw, not quoted, because it is used as a script variable name
            // rather than a string value.
            actionDescriptions.append(name);
            actionDescriptions.append("=[");

                // 0) description object tag
            String action = actionDescription.getAction();

                // 1) preventDefault
                // 2) stopPropagation
                // 3) rangeStart
                // 4) rangeEnd
            boolean preventDefault = actionDescription.getPreventDefault();
            // These four values always fill elements 1 to 4, so every description array has at
            // least five elements.
            boolean stopPropagation = actionDescription.getStopPropagation();
            int rangeStart = actionDescription.getRangeStart();
            int rangeEnd = actionDescription.getRangeEnd();

            // 0) tag
            appendString(actionDescriptions, action);
            // Booleans and ints are appended unquoted, so they become script booleans and numbers;
            // only the action tag is a string.
            actionDescriptions.append(',');

            // 1) preventDefault 
            actionDescriptions.append(preventDefault);
            actionDescriptions.append(',');

            // 2) stopPropagation
            actionDescriptions.append(stopPropagation);
            actionDescriptions.append(',');

            // 3) rangeStart
            actionDescriptions.append(rangeStart);
            actionDescriptions.append(',');

            // 4) rangeEnd
            actionDescriptions.append(rangeEnd);

            // Specific parts for particular actions
            Object[] params = actionDescription.getParameters();
            // With no parameters, the array ends after rangeEnd.
            if (params != null)
            {
                // Checked before the action kind, so any action with exactly one String parameter
                // takes this branch, whatever its action tag.
                if (params.length == 1 && params[0] instanceof String)
                {
                    // 5) activate/deactivate object id
                    actionDescriptions.append(',');
                    appendString(actionDescriptions, (String)params[0]);
                }
                else if (action == XFormsConstants.DISPATCH)
                {
                    // dispatch targetId and event
                    // 5) custom object id
                    actionDescriptions.append(',');
                    // A dispatch carries the target id in params[0] and the event name in
                    // params[1]; both are cast to String.
                    String targetId = (String)params[0];
                    appendString(actionDescriptions, targetId);
                    actionDescriptions.append(',');

                    // 6) custom object event
                    String eventName = (String)params[1];
                    appendString(actionDescriptions, eventName);
                }
                else if (action == XFormsConstants.SETVALUE)
                {
                    actionDescriptions.append(',');
                    // A setvalue with no bound node still writes an element, as an empty string,
                    // so the positions of the later elements stay the same.
                    String iid = "";
                    if (params[0] != null)
                    {
                        iid = ((InstanceNode)params[0]).getInstanceId();
                    }
                    appendString(actionDescriptions, iid);

                    // Two parameters mean a literal value; otherwise params[1] is the context node
                    // and params[2] the expression, which are converted to script.
                    if (params.length == 2) // setvalue-literal
                    {
                        // literal value is in quotes ''
                        actionDescriptions.append(',');
                        // The literal is quoted twice. quoteString turns abc into "abc" with
                        // double quotes, and the single-quote wrap then escapes those quotes,
                        // giving '\"abc\"'. That evaluates in the client to the text "abc", quotes
                        // included.
                        appendStringSingleQuotes(actionDescriptions,
                                                 quoteString((String)params[1]));
                    }
                    else // setvalue-binding
                    {
                        String xpathJs = null;
                        try
                        {
                            // Compiles the XPath expression against the bound context node into
                            // script source, which is stored as a quoted string to be run later in
                            // the client.
                            xpathJs =
                              XDKUtil.getInstance().
                                getJSFromExpr((Node)params[1], params[2], 3);
                        }
                        catch (XSLException ex)
                        {
                            // Any XSLException from the conversion becomes an XFormsException
                            // whose message carries the expression text, which aborts the whole
                            // build.
                            String exceptionMsg = 
                                "problem getting EcmaScript from XPath: "+ 
                                params[2].toString();
                            throw new XFormsException(exceptionMsg);
                        }

                        actionDescriptions.append(',');
                        appendString(actionDescriptions, xpathJs);
                    }
                }
                else if (action == XFormsConstants.LOAD)
                {
                    // A String first parameter is a literal URL and is double-quoted like the
                    // setvalue literal. Anything else is treated as a bound InstanceNode, whose
                    // iid is written instead, or an empty string when it is null.
                    if (params[0] instanceof String) // load-literal
                    {
                        actionDescriptions.append(',');
                        appendStringSingleQuotes(actionDescriptions,
                                                 quoteString((String)params[0]));
                    }
                    else // load-binding
                    {
                        actionDescriptions.append(',');
                        String iid = "";
                        if (params[0] != null)
                        {
                            iid = ((InstanceNode)params[0]).getInstanceId();
                        }
                        appendString(actionDescriptions, iid);
                    }
                    // Both load forms end with params[1], which is cast to String and written as
                    // element 6.
                    actionDescriptions.append(',');
                    appendString(actionDescriptions, (String)params[1]);
                }
            }

            // Closes this description's array; the next one begins straight after, with no
            // separator, since each is its own statement.
            actionDescriptions.append("];"); // close actionDescription
        } // for actionDescription


        // -------------------------------
        // targetEventNames
        // targetEventChains
        // targetEventCount
        // -------------------------------

        targetEventNames.append("targetEventNames=[");
        // All three parallel arrays are opened together and filled one entry each per target-event
        // pair in the loop below.
        targetEventChains.append("targetEventChains=[");
        targetEventCounts.append("targetEventCounts=[");
        // With no targets, all three arrays come out empty, as [].
        Vector targets = eInfo.getTargetIds();
        if (targets != null)
        {
            for (int i=0; i<targets.size(); i++)
            {
                // one target
                String target = (String)targets.elementAt(i);
                // Every event registered on the target yields one entry, so a target with three
                // events contributes three positions to each array.
                Vector events = eInfo.getEvents(target);
                for (int j=0; j<events.size(); j++)
                {
                    // one event
                    String event = (String)events.elementAt(j);
                    ActionDescription[] chain = 
                        eInfo.getActionChain(target, event);

                    // one action chain
                    String targetEventName = target + "_" +event;



                    appendString(targetEventNames, targetEventName);
                    targetEventNames.append(',');

                    targetEventChains.append("[");
                    // The chain holds description names as strings, in chain order, matching the
                    // variable names written in the first loop.
                    for (int k=0; k<chain.length; k++)
                    {
                        // one chain action
                        ActionDescription ad = chain[k];
                        String adName = ad.getName();

                        appendString(targetEventChains, adName);
                        targetEventChains.append(',');
                    } // for one chain action

                    // replace last comma
                    removeLastComma(targetEventChains);

                    targetEventChains.append("],");

                    // place zero count in the target count array
                    // [0 , 0 ,]
                    targetEventCounts.append("0,");

                } // for one event
            } // one target
        }

        // replace last comma
        removeLastComma(targetEventNames);
        targetEventNames.append("];");

        // replace last comma
        removeLastComma(targetEventChains);
        targetEventChains.append("];");

        // replace last comma
        removeLastComma(targetEventCounts);
        targetEventCounts.append("];");


        // ---------------------------------
        // append to script
        // ---------------------------------
        script.append(actionDescriptions.toString());
        // Descriptions are written first, so every name a chain refers to is already declared when
        // the chains are assigned.
        script.append(targetEventNames.toString());
        script.append(targetEventChains.toString());
        script.append(targetEventCounts.toString());
    }


    

    
    // returns the name of the instance node variable
    public String addInstanceNodeDeclaration(InstanceNode node,
                                             StringBuffer iidsArray, 
                                             StringBuffer instanceDecl)
      throws XFormsException
    {
        // Declares one instance node and then recurses. It appends the iid to iidsArray, assigns
        // iid to the node value, declares four property variables from the node's constraint,
        // readonly, relevant and required flags plus a validity variable, writes the schema
        // description, and then descends. For iid n3 this gives
        // n3="5";n3c=true;n3d=false;n3l=true;n3q=false;n3v=true;n3s=[...]; and the method returns
        // "n3" whatever the node type.
        String iid = node.getInstanceId();
        String value;
        String propId;
        boolean prop;

        // --- iids (variable names)
        appendString(iidsArray, iid);
        
        // Each iid is followed by a comma; only the caller trims the final one, once the whole
        // walk is done.
        iidsArray.append(',');

        // --- values
        value = node.getNodeValue();
        // The iid is written unquoted as a variable name, and the value is quoted; a null value
        // becomes "" in appendString.
        instanceDecl.append(iid);
        instanceDecl.append('=');
        appendString(instanceDecl, value);
        instanceDecl.append(';');

        // --- properties
        // constraint
        propId = getMidFromIid(iid, XFormsModelItemPropertyType.CONSTRAINT);
        // Property variable names come from getMidFromIid, so these are the same names that
        // recalculateMips later reassigns.
        prop = node.isSatisfyConstraint();
        instanceDecl.append(propId);
        instanceDecl.append('=');
        instanceDecl.append(prop);
        instanceDecl.append(';');

        // read only
        propId = getMidFromIid(iid, XFormsModelItemPropertyType.READONLY);
        prop = node.isReadOnly();
        instanceDecl.append(propId);
        instanceDecl.append('=');
        instanceDecl.append(prop);
        instanceDecl.append(';');

        // relevant
        propId = getMidFromIid(iid, XFormsModelItemPropertyType.RELEVANT);
        prop = node.isRelevant();
        instanceDecl.append(propId);
        instanceDecl.append('=');
        instanceDecl.append(prop);
        instanceDecl.append(';');

        // required
        propId = getMidFromIid(iid, XFormsModelItemPropertyType.REQUIRED);
        prop = node.isRequired();
        instanceDecl.append(propId);
        instanceDecl.append('=');
        instanceDecl.append(prop);
        instanceDecl.append(';');

        // valid
        propId = getValidIdFromIid(iid);
        // Validity is not read from the node: it always starts as true.
        prop = true;
        instanceDecl.append(propId);
        instanceDecl.append('=');
        instanceDecl.append(prop);
        instanceDecl.append(';');

        
        // -- schema description
        XSDSimpleType simpleType = Util.getSimpleType(node);
        buildSchemaDescription(iid, simpleType, instanceDecl);
        

        // --- children
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            // go through attributes
            Element element = (Element)node;
            NamedNodeMap attrs = element.getAttributes();
            for (int i=0; i<attrs.getLength(); i++)
            {
                Node attr = attrs.item(i);
                if (attr instanceof InstanceNode) 
                {
                    addInstanceNodeDeclaration((InstanceNode)attr, iidsArray,
                                               instanceDecl);
                }
            }

            // go through children
            NodeList children = element.getChildNodes();
            for (int i=0; i<children.getLength(); i++)
            {
                Node child = children.item(i);
                if (child instanceof InstanceNode) 
                {
                    addInstanceNodeDeclaration((InstanceNode)child, 
                                               iidsArray, instanceDecl);
                }
            }

            // Both branches return the same iid; recursion results are not used.
            return iid;
        }
        else
        {
            return iid;
        }
    }


    /**
     * Builds two parallel arrays over the UI tree, where position i pairs a control's uid with its
     * bound iid, or with "" when it is unbound. It also builds altValues, a separate list of [uid,
     * script] pairs for unbound outputs and params that have a value expression. The walk starts
     * at the document element with an empty row-index stack and an empty suffix.
     */
    public void buildUidsToIidsMap(XFormsDocument xfDoc, 
                                   ScriptingContext context, 
                                   StringBuffer script)
      throws XFormsException
    {
        // start with empty stack
        Stack repeatIndices = new Stack();
        // The suffix grows with one delimiter and row index per enclosing repeat, so controls
        // inside repeats get one uid per row.
        String repeatSuffix = "";
        
        StringBuffer uids = new StringBuffer();
        uids.append("uids=[");

        StringBuffer uidsIidsMap = new StringBuffer();
        uidsIidsMap.append("uidsIidsMap=[");

        StringBuffer altValues = new StringBuffer();
        altValues.append("altValues=[");

        // Fills all three buffers in one depth-first pass, which keeps uids and uidsIidsMap
        // aligned entry for entry.
        uidToIidIterate(xfDoc, xfDoc.getDocumentElement(), repeatIndices, repeatSuffix, uids, 
                        uidsIidsMap, altValues);

        removeLastComma(uids);
        uids.append("];");

        removeLastComma(uidsIidsMap);
        uidsIidsMap.append("];");

        removeLastComma(altValues);
        altValues.append("];");

        script.append(uids.toString());
        script.append(uidsIidsMap.toString());
        script.append(altValues.toString());
    }


    /**
     * Visits one element and then its element children. The indices stack holds the 0-based row
     * index of each enclosing repeat, and suffix encodes the same indices into uids. Callers must
     * pass a stack that matches the suffix, since bindings are resolved with the stack while ids
     * are built from the suffix.
     */
    public void uidToIidIterate(XFormsDocument xfDoc, Element element, Stack indices,
                                String suffix, StringBuffer uids, 
                                StringBuffer uidsIidsMap,
                                StringBuffer altValues) 
      throws XFormsException
    {
        // add current element's uid and iid
        if (element instanceof XFormsUIFormControlElement)
        {
            XFormsUIFormControlElement fc = (XFormsUIFormControlElement)element;
            // The uid is UID_PREFIX plus the element's unique id plus the row suffix, so the same
            // control in two rows yields two distinct uids.
            String uniqueId = ViewConstants.UID_PREFIX + 
                ((XFormsAbstractElement)fc).getUniqueId() + suffix;

            // ** uids
            appendString(uids, uniqueId);
            uids.append(',');

            // ** uidsIidsMap
            Node ref = ((XFormsReferrerAbstractElement)fc).
                getReferencedNode(Util.createVectorCopy(indices));
            // A control that resolves to nothing, or to a node that is not an InstanceNode, still
            // gets an entry, an empty string, so uidsIidsMap stays the same length as uids.
            if (ref == null || !(ref instanceof InstanceNode))
            {
                appendString(uidsIidsMap, "");
                uidsIidsMap.append(',');

                // ** altValues
                // alt values with map: uniqueId -> script computing the
                //   value of an output or param
                 if (element instanceof XFormsUIOutputElement || 
                     element instanceof XFormsUIParamElement) {
                     Object valueXPathExpr = null;
                     Node contextNode = null;
                     if (element instanceof XFormsUIOutputElement) {
                         XFormsUIOutputElement output =
                             (XFormsUIOutputElement)element;
                         valueXPathExpr = ((output)).getValueXPathExpr();
                         Vector stackCopy = Util.createVectorCopy(indices);
                         contextNode = 
                             ((XFormsReferrerAbstractElement)output).
                             getContextNode(stackCopy);
                     } else {
                         XFormsUIParamElement param =
                             (XFormsUIParamElement)element;
                         valueXPathExpr = ((param)).getValueXPathExpr();
                         Vector stackCopy = Util.createVectorCopy(indices);
                         contextNode = 
                             ((XFormsReferrerAbstractElement)param).
                             getContextNode(stackCopy);
                     }
                     // An unbound output or param with no value expression gets no altValues entry
                     // at all, so altValues is not aligned with uids.
                     if (valueXPathExpr != null) {
                         
                         String xPathScript = null;
                         try {
                             // Uses the same return-type code that buildRecalculateScript passes
                             // for calculate expressions, evaluated against the element's context
                             // node for the current rows.
                             int exprReturnType = 3;
                             xPathScript =
                                 XDKUtil.getInstance().
                                 getJSFromExpr(contextNode,
                                               valueXPathExpr,
                                               exprReturnType);
                         } catch (XSLException ex) {
                            String exceptionMsg = 
                                "problem getting EcmaScript from XPath: " + 
                                valueXPathExpr.toString();
                            // Unlike the other conversions in this class, this one passes the
                            // XSLException to the new XFormsException along with the message.
                            throw new XFormsException(exceptionMsg, ex);
                         }
                         // output text id and xpath related text
                         altValues.append('[');
                         appendStringSingleQuotes(altValues, uniqueId);
                         altValues.append(',');
                         appendStringSingleQuotes(altValues, xPathScript);
                         altValues.append("],");
                     }
                 }
 
            } else {
                // In the bound case the iid is that of the referenced instance node, resolved in
                // the current repeat rows.
                InstanceNode iNode = (InstanceNode)ref;
                String iid = iNode.getInstanceId();
                appendString(uidsIidsMap, iid);
                uidsIidsMap.append(',');
            } // if(ref!=null & instanceof InstanceNode)
        } // if (element instanceof XFormsUIFormControlElement)
        
        // if this is repeat iterate over nodeset
        boolean isRepeat = (element instanceof XFormsUIRepeatElement);
        // A repeat does not visit its children once; it visits them once per displayed row, each
        // time with a longer suffix and one more stack entry.
        if (isRepeat)
        {
            XFormsUIRepeatElement repeat = (XFormsUIRepeatElement)element;
            NodeList rows = ((XFormsReferrerAbstractElement)repeat).getReferencedNodeList(indices);
            // Adding one makes the 1-based end exclusive; for example, 4 rows give 5, so rows 1 to
            // 4 are covered.
            int adjustedRowsCount = rows.getLength() + 1;

            // get start and end rows
            RepeatProperties properties = repeat.getRepeatProperties();
            int startIndex = -1;
            int endIndex = -1;
            int number = properties.getNumber();
            // A number of -1 means every row. Otherwise the window starts at the repeat's start
            // index and spans number rows, capped at the end of the node set.
            if (number == -1)
            {
                // all
                startIndex = 1;
                endIndex = adjustedRowsCount;
            }
            else
            {
                startIndex = properties.getStartIndex();
                // For example, a start of 3 with number 5 over 4 rows gives an end of 8, capped to
                // 5. After the decrement below, i runs over 2 and 3, the last two rows.
                endIndex = startIndex+number;
                if (endIndex > adjustedRowsCount)
                {
                    // don't iterate bigger than the number of nodes in the 
                    // node set 
                    endIndex = adjustedRowsCount;
                }
            }
            
            // iterate over rows
            //   append the row index to the id suffix
            //   push the row index on the indices stack
            startIndex--;
            // Both bounds move from 1-based to 0-based, so the loop and the pushed indices count
            // rows from 0.
            endIndex--;
            for (int i=startIndex; i<endIndex; i++)
            {
                // The row index is pushed before the children are visited, so their bindings
                // resolve in this row. It is popped afterwards so that the later rows and the
                // repeat's siblings see the outer stack again.
                indices.push(new Integer(i));
                // Nested repeats append another delimiter and index to this suffix, so a control
                // two repeats deep ends with two row indices.
                String newSuffix = 
                    suffix + XFormsConstants.REPEAT_INDEX_DELIMITER + i;
                NodeList childNodes = element.getChildNodes();
                for (int j=0; j<childNodes.getLength(); j++)
                {
                    Node child = childNodes.item(j);
                    if (child instanceof Element)
                    {
                        uidToIidIterate(xfDoc, (Element) child, indices, 
                                        newSuffix, uids, uidsIidsMap, altValues);
                    }
                } // for (go over nested elements)
                indices.pop();
            } // for (go through the rows)
        } // if (isRepeat)
        else
        {
            // not a repeat: go over the children with the same suffix
            NodeList childNodes = element.getChildNodes();
            // Non-repeat elements pass the suffix and stack on unchanged, so every control between
            // repeats shares the enclosing row's suffix.
            for (int i=0; i<childNodes.getLength(); i++)
            {
                Node child = childNodes.item(i);
                if (child instanceof Element)
                {
                    uidToIidIterate(xfDoc, (Element) child, indices, suffix,
                                    uids, uidsIidsMap, altValues);
                }
            }
        }
    }


    /**
     * Emits two functions, recalculateValues for calculate properties and recalculateMips for all
     * other model item properties. For every model with a dependency graph, each vertex that
     * carries a property adds one statement of the form mid=script; to the matching function. The
     * statements run in the client in the order the graph returns its vertices.
     */
    public void buildRecalculateScript(XFormsDocument xfDoc, 
                                       ScriptingContext context,
                                       StringBuffer script)
      throws XFormsException
    {
        StringBuffer valuesFunc = new StringBuffer();
        StringBuffer mipsFunc = new StringBuffer();

        valuesFunc.append("function recalculateValues() {");
        mipsFunc.append("function recalculateMips() {");

        XFormsModelElement[] models = xfDoc.getAllXFormsModelElements();
        for (int i=0;  i<models.length; i++)
        {
            XFormsModelElement model = models[i];
            Graph graph = model.getDependencyGraph();
            // A model without a dependency graph contributes no statements; the functions are
            // still emitted, possibly with empty bodies.
            if (graph != null)
            {
                Vector orderedVertices = graph.getOrderedVertices();
                for (int j=0; j<orderedVertices.size(); j++)
                {
                    Vertex v = (Vertex)orderedVertices.elementAt(j);
                    InstanceNode iNode = v.getInstanceNode();
                    XFormsModelItemProperty mip = v.getModelItemProperty();
                    // Vertices without a model item property add nothing to either function.
                    if (mip != null)
                    {
                        XFormsModelItemPropertyType mipType = mip.getType();
                        String iid = iNode.getInstanceId();
                        // For calculate, the mid is the iid itself, so recalculateValues reassigns
                        // the value variables declared earlier. For the other types it reassigns
                        // the suffixed property variables, such as n3c or n3l.
                        String mid = getMidFromIid(iid, mipType);
                        Object mipExpr = mip.getXPathExpr();

                        // Calculate expressions get return-type code 3 and every other property
                        // type gets 1; the same codes are passed to the converter elsewhere in
                        // this class.
                        int exprReturnType = 1;
                        if (mipType == XFormsModelItemPropertyType.CALCULATE)
                        {
                            exprReturnType = 3;
                        }
                        

                        String xPathScript = null;
                        try {
                            xPathScript = 
                                XDKUtil.getInstance().
                                getJSFromExpr(iNode, mipExpr, exprReturnType);
                        } catch (XSLException ex) {
                            String exceptionMsg =
                                "problem getting EcmaScript from XPath: " + 
                                mipExpr.toString();
                            // A conversion failure aborts the build, with a message naming the
                            // expression.
                            throw new XFormsException(exceptionMsg);
                        }

                        StringBuffer currentBuffer = null;
                        if (mipType == XFormsModelItemPropertyType.CALCULATE)
                        {
                            currentBuffer = valuesFunc;
                        }
                        else
                        {
                            currentBuffer = mipsFunc;
                        }

                        // The converted script is appended unquoted, so it runs as code inside the
                        // function body and is not stored as a string.
                        currentBuffer.append(mid);
                        currentBuffer.append('=');
                        currentBuffer.append(xPathScript);
                        currentBuffer.append(';');
                    } // if.mip != null
                } // for (ordered vertices)
            } // if (graph not null)
        } // for all models

        // Both functions are closed and appended even when they have no statements.
        valuesFunc.append("}");
        mipsFunc.append("}");

        script.append(valuesFunc);
        script.append(mipsFunc);
    }

    
    /**
     * Writes the array variable iid plus "s" describing a schema type, with facets at fixed
     * positions. A list emits its own array and then its item type, named with a trailing 0. A
     * union emits its members first, named with trailing 0, 1 and so on, then its own array. An
     * atomic type emits its primitive name followed by the facets allowed for it. A non-simple or
     * null type emits an empty array.
     */
    void buildSchemaDescription(String iid, XSDNode type,
                                StringBuffer script)
    {
        // schema type variable name = <iid>s
        String descriptionName = iid + "s";
        
        if (type instanceof XSDSimpleType)
        {
            XSDSimpleType simpleType = (XSDSimpleType)type;
            String variety = simpleType.getVariety();
            // Variety is compared by identity with the literals "list" and "union", so only a
            // variety string that is the same instance as the literal matches; any other value
            // falls through to the atomic branch.
            if (variety == "list")
            {
                XSDSimpleType innerSimpleType = 
                    SchemaUtil.getInstance().getItemTypeFromSimpleType(simpleType);
                // For iid n3 the list description is n3s and its item-type description is n3s0,
                // which appears at element 1 so the client can find it by name.
                String innerDescriptionName = descriptionName + "0";
                
                // variety etc
                script.append(descriptionName);
                script.append("=[");

                // [0 -variety <string>]
                appendString(script, "list");
                script.append(',');

                // [1 -innerSimpleTypeVariableName <string>]
                appendString(script, innerDescriptionName);

                // [2 - whitespace <string>]
                appendFacetParameter(script, simpleType, 
                                     XSDTypeConstants.WHITESPACE);
                
                // [3 - length<number>]
                appendFacetParameter(script, simpleType, 
                                     XSDTypeConstants.LENGTH);
                // [4 - minLength <number>]
                appendFacetParameter(script, simpleType, 
                                     XSDTypeConstants.MINLENGTH);
                // [5 - maxLength <number>]
                appendFacetParameter(script, simpleType, 
                                     XSDTypeConstants.MAXLENGTH);
                // [6 - pattern <regexp>]
                appendFacetParameter(script, simpleType, 
                                     XSDTypeConstants.PATTERN);
                // [7+].. - enumeration <simpleVal>, <simpleVal>
                appendFacetParameters(script, simpleType, 
                                      XSDTypeConstants.ENUMERATION);
                // The list's array is closed before the recursion, so the item-type declaration
                // follows it as its own statement.
                script.append("];"); // close array

                // buildDescription of the inner simple type
                buildSchemaDescription(innerDescriptionName, innerSimpleType, 
                                       script);

            }
            else if (variety == "union")
            {
                // descriptions of the members first
                Vector members = 
                    SchemaUtil.getInstance().getMembersFromSimpleType(simpleType);
                // Members are declared before the union's own array, which refers to them by name.
                if (members != null) 
                {
                    for (int i=0; i<members.size(); i++)
                    {
                        // Member names are the description name plus the member's position; for
                        // example, n3s0 and n3s1 for a two-member union.
                        String innerDescName = descriptionName + i;
                        XSDSimpleType member = 
                            (XSDSimpleType)members.elementAt(i);
                        buildSchemaDescription(innerDescName, member, script);
                    }
                }

                // variety, members number ident
                script.append(descriptionName);
                script.append("=[");

                // [0 - variety <string>]
                appendString(script, "union");
                
                // Together with the comma written before the count, this leaves element 1 empty,
                // so the count lands at index 2 as the element comments number it. For two members
                // the result is n3s=["union",,"2","n3s0","n3s1",...];
                script.append(',');

                // [2 - membersNumber <string>]
                if (members != null) 
                {
                    int membersSize = members.size();

                    script.append(',');
                    // The member count is written as a quoted string, not as a number.
                    appendString(script, ""+ membersSize);
                    
                    // [3+]... descriptionName <string>
                    for (int i=0; i<membersSize; i++)
                    {
                        String innerDescName = descriptionName + i;
                        script.append(',');

                        appendString(script, innerDescName);
                    }
                }
                else
                {
                    // When members is null the count is "0" and no member names follow.
                    script.append(',');
                    appendString(script, "0");
                }

                // [.. pattern <string>]
                appendFacetParameter(script, simpleType, 
                                     XSDTypeConstants.PATTERN);
                // [.. enumeration <simpleVal>, <simpleVal>]
                appendFacetParameters(script, simpleType, 
                                      XSDTypeConstants.ENUMERATION);
                
                script.append("];"); // close array
            }
            else
            {
                // The basic type is used as an index into the sTypes name table, and the resulting
                // name becomes element 0.
                int primitiveType = simpleType.getBasicType();

                script.append(descriptionName);
                script.append("=[");
                // element 0 of the array
                String primitiveTypeString = 
                    XSDTypeConstants.sTypes[primitiveType];
                // The facet layout depends on the primitive name, which is matched by identity
                // against the XSDTypeConstants strings in four groups. A primitive outside every
                // group gets only its type name in the array.
                appendString(script, primitiveTypeString);

                // depending on the type decide which facets are legal and 
                // which not
                //   string                  - whitespace, length, minLength,
                //                    maxLength, pattern, enumeration
                //   boolean                 - whitespace, pattern
                //   float                   - whitespace, pattern, 
                //                   maxInclusive, maxExclusive, minInclusive,
                //                   minExclusive, enumeration
                //   decimal                 - whitespace, totalDigits,
                //                   fractionDigits, pattern, maxInclusive,
                //                   maxExclusive, minInclusive, minExclusive,
                //                   enumeration
                // a missing facet is written as an empty string

                if (primitiveTypeString == XSDTypeConstants.STRING ||
                    primitiveTypeString == XSDTypeConstants.HEX_BINARY ||
                    primitiveTypeString == XSDTypeConstants.BASE64_BINARY ||
                    primitiveTypeString == XSDTypeConstants.ANY_URI ||
                    primitiveTypeString == XSDTypeConstants.QNAME ||
                    primitiveTypeString == XSDTypeConstants.SNOTATION)
                {
                    // element 1 - whitespace <string>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.WHITESPACE);
                    // element 2 - length <number>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.LENGTH);
                    // element 3 - minLength <number>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.MINLENGTH);
                    // element 4 - maxLength <number>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.MAXLENGTH);
                    // element 5 - pattern <regexp>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.PATTERN);
                    // element 6+ - enumeration <simpleVal>, <simpleVal>
                    appendFacetParameters(script, simpleType, 
                                          XSDTypeConstants.ENUMERATION);
                }
                else if (primitiveTypeString == XSDTypeConstants.FLOAT ||
                         primitiveTypeString == XSDTypeConstants.DOUBLE ||
                         primitiveTypeString == XSDTypeConstants.DURATION ||
                         primitiveTypeString == XSDTypeConstants.DATE_TIME ||
                         primitiveTypeString == XSDTypeConstants.TIME ||
                         primitiveTypeString == XSDTypeConstants.DATE ||
                         primitiveTypeString == XSDTypeConstants.GYEAR_MONTH ||
                         primitiveTypeString == XSDTypeConstants.GYEAR ||
                         primitiveTypeString == XSDTypeConstants.GMONTH_DAY ||
                         primitiveTypeString == XSDTypeConstants.GDAY ||
                         primitiveTypeString == XSDTypeConstants.GMONTH)
                {
                    // element 1 - whitespace <string>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.WHITESPACE);
                    // element 2 - pattern <regexp>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.PATTERN);
                    // element 3 - maxInclusive <numberVal>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.MAXINCLUSIVE);
                    // element 4 - maxExclusive <numberVal>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.MAXEXCLUSIVE);
                    // element 5 - minInclusive <numberVal>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.MININCLUSIVE);
                    // element 6 - minExclusive <numberVal>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.MINEXCLUSIVE);
                    // element 7+ - enumeration <simpleVal>, <simpleVal>
                    appendFacetParameters(script, simpleType, 
                                          XSDTypeConstants.ENUMERATION);
                    
                }
                else if (primitiveTypeString == XSDTypeConstants.DECIMAL)
                {
                    // element 1 - whitespace <string>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.WHITESPACE);

                    // element 2 - totalDigits <int>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.TOTAL_DIGITS);

                    // element 3 - fractionDigits <int>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.FRACTION_DIGITS);

                    // element 4 - pattern <regexpString>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.PATTERN);

                    // element 5 - maxInclusive <numberVal>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.MAXINCLUSIVE);

                    // element 6 - maxExclusive <numberVal>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.MAXEXCLUSIVE);

                    // element 7 - minInclusive <numberVal>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.MININCLUSIVE);

                    // element 8 - minExclusive <numberVal>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.MINEXCLUSIVE);

                    // element 9+ - enumeration <simpleVal>, <simpleVal>
                    appendFacetParameters(script, simpleType, 
                                          XSDTypeConstants.ENUMERATION);
                    
                }
                else if (primitiveTypeString == XSDTypeConstants.BOOLEAN)
                {
                    // element 1 - whitespace <string>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.WHITESPACE);

                    // element 2 - pattern <regexpString>
                    appendFacetParameter(script, simpleType, 
                                         XSDTypeConstants.PATTERN);
                }
                // Every atomic branch closes its array here; the union and list branches close
                // their own.
                script.append("];"); // close array
            }
        }
        else
        {
            // not a simple type
            // write as an empty array
            script.append(descriptionName);
            // A null type also reaches this branch, so every declared node gets a description
            // variable, even an empty one.
            script.append("=[];");
        }
    }


    /**
     * Emits the actions the client runs first. There is one activateMessage entry per message id,
     * then one focus event for the focused control when there is one, then a disconnect entry when
     * it is requested. An example output is
     * actionStack=[["activateMessage","m1"],["eventDefault",uid,"xforms-focus"],["performDisconnect"]];
     */
    public void buildInitialActionStack(XFormsDocument xfDoc, 
                                        ScriptingContext context, 
                                        StringBuffer script)
      throws XFormsException
    {
        StringBuffer actionStack = new StringBuffer();
        actionStack.append("actionStack=[");


        // messages
        UIProperties uiProps = xfDoc.getUIProperties();

        // The UI properties and UI context are dereferenced without a check, so a document must
        // supply both.
        UIContext uiContext = uiProps.getUIContext();
        // A null message id array adds no entries; the order of the ids is kept in the stack.
        String[] messageIds = uiContext.getMessageIds();
        if (messageIds != null)
        {
            for (int i=0; i<messageIds.length; i++)
            {
                String mid = messageIds[i];
                
                actionStack.append("[\"activateMessage\",");
                appendString(actionStack, mid);
                actionStack.append("],");
            }   // for
        }

            

        // form focus
        
        String focusUid = uiContext.getFocus();
        // The focus id is prefixed with UID_PREFIX like the control uids, but gets no row suffix.
        if (focusUid != null)
        {
            // prefix with id
            focusUid = ViewConstants.UID_PREFIX + focusUid;
            
            actionStack.append("[\"eventDefault\",");
            appendString(actionStack, focusUid);
            actionStack.append(",\"xforms-focus\"],");
        }

        // dispatch "disconnect" event
        boolean isDisconnect = uiContext.isDisconnect(); 
        if (isDisconnect)
        {
	    // Disconnect is always the last action pushed, after any messages and focus.
	    actionStack.append("[\"performDisconnect\"],");
        }
        

        // finish the stack
        removeLastComma(actionStack);
        // With no messages, no focus and no disconnect, the buffer ends in '[' and the result is
        // actionStack=[];
        actionStack.append("];");

        script.append(actionStack.toString());
    }

    
    
    
    /**
     * Emits two parallel arrays giving every repeat's uid and its current index. Each top-level
     * repeat is followed by all repeat elements nested inside it, at any depth, in the order
     * getElementsByTagNameNS returns them. The ids carry no row suffix, so each repeat element
     * appears once, not once per row.
     */
    public void buildRepeatIndexMap(XFormsDocument xfDoc, ScriptingContext context,
                                    StringBuffer script)
      throws XFormsException
    {
        StringBuffer repeatIds = new StringBuffer("repeatIds=[");
        StringBuffer repeatIndices = new StringBuffer("repeatIndices=[");

        Enumeration topLevelRepeats = xfDoc.getTopLevelRepeats();
        while (topLevelRepeats.hasMoreElements())
        {
            XFormsUIRepeatElement repeat = 
                (XFormsUIRepeatElement) topLevelRepeats.nextElement();
            String repeatId =
                ViewConstants.UID_PREFIX + ((XFormsAbstractElement)repeat).getUniqueId();
            appendString(repeatIds, repeatId);
            repeatIds.append(',');

            RepeatProperties rProps = repeat.getRepeatProperties();
            // The current index comes from the repeat properties and is written as an unquoted
            // number at the same position as the uid.
            int repeatIndex = rProps.getIndex();
            repeatIndices.append(repeatIndex);
            repeatIndices.append(',');

            // do the same for all the nested repeats
            NodeList nested = 
                ((XMLElement)repeat).
                getElementsByTagNameNS(XFormsConstants.XFORMS_NAMESPACE_URI, 
                                       XFormsConstants.REPEAT);
            // The nested list covers descendants at every depth, so inner repeats are reached
            // through their top-level ancestor and never enumerated on their own.
            int nestedCount = nested.getLength();
            for (int i=0; i<nestedCount; i++)
            {
                XFormsUIRepeatElement nRepeat = (XFormsUIRepeatElement)nested.item(i);
                String nRepeatId =
                    ViewConstants.UID_PREFIX + ((XFormsAbstractElement)nRepeat).getUniqueId();
                appendString(repeatIds, nRepeatId);
                repeatIds.append(',');

                RepeatProperties nProps = nRepeat.getRepeatProperties();
                int nRepeatIndex = nProps.getIndex();
                repeatIndices.append(nRepeatIndex);
                repeatIndices.append(',');
            }
        }

        // With no top-level repeats, both arrays come out as [].
        removeLastComma(repeatIds);
        repeatIds.append("];");
        
        removeLastComma(repeatIndices);
        repeatIndices.append("];");
        
        script.append(repeatIds.toString());
        script.append(repeatIndices.toString());
    }
    


    // called to append attributes of the simpleTypeVariety
    void appendFacetParameter(StringBuffer script, XSDSimpleType simpleType,
                              String facetName)
    {
        // Always appends exactly one element, a comma followed by a quoted value, and an absent
        // facet gives "". This keeps every later position fixed; a type without maxLength, for
        // example, still has "" at the maxLength slot.
        XSDConstrainingFacet facet = 
            Util.getConstrainingFacet(simpleType, facetName);
        String toAdd = "";
        if (facet != null)
        {
            toAdd = facet.getLexicalValue();
        }
        
        script.append(',');
        appendString(script, toAdd);
    }


    // constrainingFacet and quoted list of strings
    void appendFacetParameters(StringBuffer script, XSDSimpleType simpleType,
                               String facetName)
    {
        // Appends a variable number of elements, one per String lexical value, and nothing when
        // the facet or its value list is missing. Every caller therefore places it last in the
        // array so the fixed positions before it stay stable. Items that are not Strings are
        // skipped.
        XSDConstrainingFacet facet = 
            Util.getConstrainingFacet(simpleType, facetName);
        if (facet != null)
        {
            Vector lexicalValues = facet.getLexicalEnumeration();
            if (lexicalValues != null)
            {
                for (int i=0; i<lexicalValues.size(); i++)
                {
                    Object o = lexicalValues.elementAt(i);
                    if (o instanceof String)
                    {
                        script.append(',');
                        appendString(script, (String)o);
                    }
                }
            }
        }
    }


    
    // returns a string value in quotes ("") escaping special characters inside
    private String quoteString(String toQuote)
    {
        // Returns the value wrapped in escaped double quotes. Callers that wrap this again in
        // single quotes get both quote layers escaped.
        StringBuffer quoted = new StringBuffer();
        appendString(quoted, toQuote);
        return quoted.toString();
    }

    // adds a string value in quotes ("") escaping special characters inside
    void appendString(StringBuffer script, String toAdd)
    {
        // A null value is written as "", so a missing value never appears as the word null in the
        // script.
        if (toAdd == null) toAdd = "";
        script.append('"');
        escapeString(script, toAdd);
        script.append('"');
    }

    // adds a string value in quotes ('') escaping special characters inside
    void appendStringSingleQuotes(StringBuffer script, String toAdd)
    {
        // Same null handling as appendString; only the enclosing quote character differs.
        if (toAdd == null) toAdd = "";
        script.append('\'');
        escapeString(script, toAdd);
        script.append('\'');
    }

    // appends the string as the content of an EcmaScript string literal,
    // escaping newlines, quotes, backslashes and markup characters
    void escapeString(StringBuffer script, String toAdd)
    {
        char[] chars = toAdd.toCharArray();
        for (int i=0; i<chars.length; i++)
        {
            switch (chars[i])
            {
                case '\n':
                    script.append("\\n");
                    break;
                case '\r':
                    script.append("\\r");
                    break;
                case '\\':
                    script.append("\\\\");
                    break;
                case '"':
                    script.append("\\\"");
                    break;
                case '\'':
                    script.append("\\'");
                    break;
                // Angle brackets are written as unicode escapes, so a value containing </script>
                // cannot close an enclosing script element.
                case '<':
                    script.append("\\u003c");
                    break;
                case '>':
                    script.append("\\u003e");
                    break;
                case '\u2028':
                    script.append("\\u2028");
                    break;
                case '\u2029':
                    script.append("\\u2029");
                    break;
                default:
                    script.append(chars[i]);
            }
        }
    }


    /**
     * The validity variable is the iid plus "v"; for example, n3 gives n3v, matching the
     * declaration written in addInstanceNodeDeclaration.
     */
    public String  getValidIdFromIid(String iid)
    {
        String toReturn = iid + "v";
        return toReturn;
    }

    /**
     * Maps a property type to its variable name: calculate gives the iid itself, and constraint,
     * readonly, relevant and required add c, d, l or q. For example, n3 with READONLY gives n3d.
     * Any other type returns null.
     */
    public String getMidFromIid(String iid, XFormsModelItemPropertyType type)
    {
        String toReturn = null;
        if (type == XFormsModelItemPropertyType.CALCULATE)
        {
            toReturn = iid;
        }
        else if (type == XFormsModelItemPropertyType.CONSTRAINT)
        {
            toReturn = iid + "c";
        }
        else if (type == XFormsModelItemPropertyType.READONLY)
        {
            toReturn = iid + "d";
        }
        else if (type == XFormsModelItemPropertyType.RELEVANT)
        {
            toReturn = iid + "l";
        }
        else if (type == XFormsModelItemPropertyType.REQUIRED)
        {
            toReturn = iid + "q";
        }
        
        return toReturn;
    }


    // if last character is a comma remove it
    StringBuffer removeLastComma(StringBuffer buffer)
    {
        // A non-null buffer must not be empty, since the last character is read unconditionally.
        // Every caller starts its buffer with a name and an opening bracket.
        if (buffer == null) return null;
        
        int lastIndex = buffer.length()-1;
        char lastChar = buffer.charAt(lastIndex);
        // Only a single trailing comma is removed; a buffer ending in '[' is left as is, which is
        // how empty arrays come out as [].
        if (lastChar == ',')
        {
            buffer.deleteCharAt(lastIndex);
        }

        return buffer;
    }


    /**
     * Prefixes each single and double quote with a backslash; unlike escapeString, it leaves
     * newlines and angle brackets as they are.
     */
    String escapeQuotes(String toEscape)
    {
        StringBuffer escaped = new StringBuffer();
        char[] chars = toEscape.toCharArray();
        for (int i=0; i<chars.length; i++)
        {
            if (chars[i] == '\'' || chars[i] == '"')
            {
                escaped.append('\\');
                escaped.append(chars[i]);
            }
            else if (chars[i] == '\\')
            {
                // replace with two backslashes
                if ((i+1)<chars.length)
                {
                    // in this case the next character is also added so skip it
                    if (chars[i+1] == '\'' || chars[i+1] == '"')
                    {
                        escaped.append("\\\\");
                    }
                }
            }
            else
            {
                escaped.append(chars[i]);
            }
        }
        
        return escaped.toString();
    }
}
