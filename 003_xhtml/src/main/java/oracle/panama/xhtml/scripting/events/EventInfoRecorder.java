/*
 * Walks an XForms document tree once and precomputes, for every element that has an id or UI
 * unique id, a table of event name to EventActionChain that includes the element's own handlers
 * and those of all its ancestors. recordEventStructures starts the recursion at the root.
 * recordActions merges each element's handlers into its inherited table, registers that table in
 * the shared ASTEventsInfoImpl, and gives each child its own copy. processHandlers turns handler
 * vectors into ActionDescriptionImpl lists, using one of two helpers depending on the handler
 * type. Every action is also registered in the same ASTEventsInfoImpl under a name it generates.
 */
package oracle.panama.xhtml.scripting.events;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNSNode;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.action.XFormsActionActionElement;
import oracle.xml.xforms.doc.action.XFormsActionControlElement;
import oracle.xml.xforms.doc.ui.MxmlCatchElement;
import oracle.xml.xforms.doc.ui.MxmlHandlerElement;
import oracle.xml.xforms.doc.ui.XFormsUIAbstractElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.listener.ActionActionHandler;
import oracle.xml.xforms.processor.listener.ActionHandler;
import oracle.xml.xforms.processor.listener.MxmlHandlerActionHandler;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/********
 * This is the class that takes an XForms document and pre-computes
 * the event chain structures.
 */
public class EventInfoRecorder
{
  /**
   * Every method is static, so an instance holds no state.
   */
  public EventInfoRecorder(){}

  /**
   * The document must be an XMLDocument whose root element is an XFormsAbstractElement, or the
   * casts throw ClassCastException. Recursion starts with null chains, so the root begins with an
   * empty table.
   */
  public static ASTEventsInfo recordEventStructures(XFormsDocument doc)
    throws XFormsException
  {
    ASTEventsInfoImpl eventsInfo = new ASTEventsInfoImpl();
    XFormsAbstractElement rootelem = (XFormsAbstractElement) ((XMLDocument) doc).getDocumentElement();
    recordActions(eventsInfo,rootelem,null);
    return eventsInfo;
  }

  /**
   * Pre-order recursion: handlers for this element are merged into currentChains before the table
   * is registered, so each registered table includes the element's own capture and bubble actions
   * on top of those inherited from its ancestors.
   */
  private static void recordActions(ASTEventsInfoImpl ei, XFormsAbstractElement element,
                                    Hashtable currentChains)
    throws XFormsException
  {
    String id = null;
    String uid = null;
    boolean hasNoId = false;
    id = element.getAttribute(XFormsConstants.ID);
    String uidtest = element.getUniqueId();

    if ((element instanceof XFormsUIAbstractElement) && (uidtest != null)
        && (!uidtest.equals("")))
    {
      // Only UI elements get a unique-id key; a unique id of "12" becomes "XF12", the same prefix
      // as ViewConstants.UID_PREFIX.
      uid = new StringBuffer().append("XF").append(uidtest).toString();
    }
    // An element with neither an id attribute nor a usable unique id still has its handlers
    // merged, so its descendants inherit them, but it gets no table of its own.
    if (((id == null) || (id.equals(""))) && ((uid == null) || (uid.equals(""))))
    {
      hasNoId = true;
    }

    if (currentChains == null)
      currentChains = new Hashtable();

    processHandlers(currentChains, ei, element);

    if (!hasNoId)
    {
      if ((uid != null) && (!uid.equals("XF")))
      {
        // When both keys exist, they map to the same Hashtable object, not to two copies.
        ei.addEventHandlersTable(uid, currentChains);
      }
      if ((id != null) && (!id.equals("")))
      {
        ei.addEventHandlersTable(id, currentChains);
      }
    }

    //process children.
    NodeList nl = ((XMLNSNode) element).getChildNodes();
    int nlsize = nl.getLength();
    // Only XFormsAbstractElement children are visited; text and other nodes are skipped.
    for(int e=0; e< nlsize; e++)
    {
      Node test = nl.item(e);
      if (test instanceof XFormsAbstractElement)
      {
        XFormsAbstractElement nextElement = (XFormsAbstractElement) test;

        Hashtable nextChains = null;
        if (currentChains != null)
          nextChains = cloneCurrentChains(currentChains);

        recordActions(ei,nextElement,nextChains);
      }
    }
  }


  /***************************
   * This returns a new Hashtable containing a "deep-ish" copy of
   * all the chains in currentChains.
   */

  private static Hashtable cloneCurrentChains(Hashtable chains)
  {
    // Keys are event names and values are EventActionChain objects; each chain is rebuilt with the
    // EventActionChain copy constructor, and null values are dropped.
    Hashtable result = new Hashtable();
    Enumeration keys = chains.keys();
    while(keys.hasMoreElements())
    {
      try
      {
        String key = (String) keys.nextElement();
        EventActionChain chain = (EventActionChain) chains.get(key);
        if (chain != null)
        {
          result.put(key,new EventActionChain(chain));
        }
      }
      catch(NoSuchElementException e){}
    }
    return result;
  }



  private static void processHandlers(Hashtable currentChains, ASTEventsInfoImpl ei,
                                      XFormsAbstractElement element)
    throws XFormsException
  {
    // The document's list of used event types drives the lookup, so handlers for event types
    // missing from that list are never collected.
    String captureState = NON_CAPTURING;
    Vector handlerVec;
    Vector eventActions;

    Vector eventTypesUsed = element.getXFormsDocument().getUsedEventTypes();
    // With no used event types, the inherited table is left unchanged.
    if ((eventTypesUsed == null) || (eventTypesUsed.size() == 0))
      return;


    // Each pass queries every used event type with the current suffix; the suffix switches to
    // CAPTURING only after the full first pass.
    for(int j = 0; j < 2; j++)                  //two passes: first the non-capturing state,
    {                                           //then the capturing state.
      for(int k=0; k < eventTypesUsed.size(); k++)
      {
        String eventName = (String) eventTypesUsed.elementAt(k);

        // For event "DOMActivate" on the first pass this builds
        // "oracle.xml.DOMActivate.noncapturing"; the handler vector is read from the node property
        // with that name.
        String propertyName = new StringBuffer().append(EVENT_PROPERTY_KEY_PREFIX)
          .append(eventName).append(captureState).toString();
        handlerVec = (Vector) ((XMLNode) element).getProperty(propertyName);

        if (handlerVec != null)
        {
          eventActions = new Vector();
          for(int i=0; i< handlerVec.size(); i++)
          {
            ActionHandler handler = (ActionHandler) handlerVec.elementAt(i);
            if (handler instanceof ActionActionHandler)
            {
              processXFormsActionHandler(handler,eventActions,ei);
            }
            else if (handler instanceof MxmlHandlerActionHandler)
            {
              processMxmlHandlerActionHandler(handler,eventActions,ei);
            }
            else                                            //it's just a plain action.
            {
              // Handlers that are neither action nor mxml:handler become one action built from the
              // handler itself, with bounds 1 and -1.
              ActionDescriptionImpl action =
                new ActionDescriptionImpl(handler, ei.getUniqueActionName(),
                                          1, -1);
              eventActions.addElement(action);
              ei.addAction(action);
            }
          }
          // An existing chain for this event, inherited or built earlier on this element, gets the
          // new vector appended; otherwise a fresh chain is created and stored under the event
          // name.
          EventActionChain eac = (EventActionChain) currentChains.get(eventName);
          if (eac != null)
          {
            if (captureState.equals(CAPTURING))
              eac.addCaptureActionsVector(eventActions);
            else
              eac.addBubblesActionsVector(eventActions);
          }
          else
          {
            eac = new EventActionChain();
            if (captureState.equals(CAPTURING))
              eac.addCaptureActionsVector(eventActions);
            else
              eac.addBubblesActionsVector(eventActions);
            currentChains.put(eventName,eac);
          }
        }
      }
      // Set after the loop body, so the first iteration always uses NON_CAPTURING.
      captureState = CAPTURING;
    }
  }



  private static void processXFormsActionHandler(ActionHandler handler, Vector eventActions,
                                                 ASTEventsInfoImpl ei)
    throws XFormsException
  {
    // The ev:defaultAction and ev:propagate values are read once from the action element and
    // passed to every action it contains.
    XFormsAbstractElement tempelem = handler.getSourceElement();
    String pd = tempelem.getAttributeNS(XFormsConstants.EVENT_NAMESPACE_URI,XFormsConstants.EVENT_DEFAULT_ACTION);
    String sp = tempelem.getAttributeNS(XFormsConstants.EVENT_NAMESPACE_URI,XFormsConstants.EVENT_PROPAGATE);
    // Only direct children are examined; nested action and mxml:handler elements are skipped, not
    // descended into.
    NodeList nl = ((XMLNSNode) tempelem).getChildNodes();
    int nlsize = nl.getLength();
    for(int i=0;i<nlsize;i++)
    {
      Node testNode = nl.item(i);
      if (testNode instanceof XFormsActionControlElement)
      {
        //exclude action, mxml:handler elements.
        if (!(testNode instanceof XFormsActionActionElement)                 &&
            !(testNode instanceof MxmlHandlerElement))
        {
          XFormsAbstractElement embeddedAction = (XFormsAbstractElement) testNode;
          // Each qualifying child becomes one action with bounds 1 and -1, appended to the event's
          // vector and registered in ei.
          ActionDescriptionImpl action = new ActionDescriptionImpl(embeddedAction,ei.getUniqueActionName(),
                                                                   1,
                                                                   -1,pd,sp);
          eventActions.addElement(action);
          ei.addAction(action);
        }
      }
    }
  }


  private static void processMxmlHandlerActionHandler(ActionHandler handler, Vector eventActions,
                                                      ASTEventsInfoImpl ei)
    throws XFormsException
  {
    // The handler's element children are scanned for mxml:catch elements. Actions inside each
    // catch get a range from that catch's count to one less than the next catch's count. Actions
    // inside the last catch get -1 as their upper bound.
    XFormsAbstractElement tempelem = handler.getSourceElement();
    String pd = tempelem.getAttributeNS(XFormsConstants.EVENT_NAMESPACE_URI,XFormsConstants.EVENT_DEFAULT_ACTION);
    String sp = tempelem.getAttributeNS(XFormsConstants.EVENT_NAMESPACE_URI,XFormsConstants.EVENT_PROPAGATE);
    NodeList catches = ((XMLNSNode) tempelem).getChildNodes();
    int numCatches = catches.getLength();
    XFormsAbstractElement firstcatchelem = null;
    int c=0;

    //First, we need to find the first mxml:catch element.
    for( ;c<numCatches; c++)
    {
      // Only element nodes are tested against the MXML namespace and the local name "catch"; the
      // index c is kept so the next loop resumes after the first match.
      Node firsttestnode = catches.item(c);
      if (firsttestnode.getNodeType() == Node.ELEMENT_NODE)
      {
	XFormsAbstractElement firsttestelem = (XFormsAbstractElement) firsttestnode;
	if (((XMLElement) firsttestelem).getNamespaceURI().equals(ViewConstants.MXML_NS_URI) &&
	    ((XMLElement) firsttestelem).getLocalName().equals("catch"))
	{
	  firstcatchelem = firsttestelem;
	  break;
	}
      }
    }
    // A handler with no mxml:catch child adds no actions.
    if (firstcatchelem == null)   //no catch is found.. hence no actions are embedded.
      return;

    // The count attribute must parse as an integer; otherwise Integer.parseInt throws
    // NumberFormatException.
    int prevCount = Integer.parseInt(firstcatchelem.getAttribute("count"));

    //We found the first catch. now we start the outer loop after it.
    c++;
    // Each later catch closes the range of the previous one. For catches with counts 1, 3 and 5,
    // the first catch's actions get 1..2 and the second's get 3..4; the third is handled after the
    // loop.
    for( ;c<numCatches; c++)
    {
      Node test = catches.item(c);
      if (test.getNodeType() == Node.ELEMENT_NODE)
      {
	XFormsAbstractElement testcatch = (XFormsAbstractElement) test;
	if (((XMLElement) testcatch).getNamespaceURI().equals(ViewConstants.MXML_NS_URI) &&
	    ((XMLElement) testcatch).getLocalName().equals("catch"))
	{
	  // The actions collected here are children of the previous catch (firstcatchelem), not of
	  // testcatch; testcatch only supplies the end of the range.
	  int count = Integer.parseInt(testcatch.getAttribute("count"));

	  //Now we do the inner loop, so as to gather all actions between
	  //firstcatchelem and testcatch.
	  NodeList catchActionList = ((XMLNSNode) firstcatchelem).getChildNodes();
	  // As in processXFormsActionHandler, nested action, mxml:handler and mxml:catch elements are
	  // skipped.
	  int catchActionListSize = catchActionList.getLength();
	  for(int actionIndex = 0; actionIndex < catchActionListSize; actionIndex++)
	  {
	    Node catchAction = catchActionList.item(actionIndex);
	    if (catchAction instanceof XFormsActionControlElement)
	    {
	      if (!(catchAction instanceof XFormsActionActionElement)                  &&
		  !(catchAction instanceof MxmlHandlerElement)                         &&
		  !(catchAction instanceof MxmlCatchElement))
	      {
		XFormsAbstractElement catchActionElem = (XFormsAbstractElement) catchAction;

		ActionDescriptionImpl catchActionDesc =
		  new ActionDescriptionImpl(catchActionElem, ei.getUniqueActionName(),
					    prevCount, count-1, pd, sp);
		eventActions.addElement(catchActionDesc);
		ei.addAction(catchActionDesc);
	      }
	    }
	  }
	  // Advancing both values makes the next catch close this catch's range.
	  firstcatchelem = testcatch;
	  prevCount = count;
	}
      }
    }
    //At this point, the inner loop only finished processing actions up to the last catch, but not beyond.
    //so we do one same inner loop after, to process all actions after the last catch.
    NodeList lastCatchActionList = ((XMLNSNode) firstcatchelem).getChildNodes();
    // This also covers a handler with a single catch, where the loop above never runs and that
    // catch's actions get prevCount and -1.
    int lastCatchActionListSize = lastCatchActionList.getLength();
    for(int lastActionIndex = 0; lastActionIndex < lastCatchActionListSize; lastActionIndex++)
    {
      Node lastCatchAction =  lastCatchActionList.item(lastActionIndex);
      if (lastCatchAction instanceof XFormsActionControlElement)
      {
	if (!(lastCatchAction instanceof XFormsActionActionElement)               &&
	    !(lastCatchAction instanceof MxmlHandlerElement)                      &&
	    !(lastCatchAction instanceof MxmlCatchElement))
	{
	  XFormsAbstractElement lastCatchActionElem = (XFormsAbstractElement) lastCatchAction;
	  // Continuing the 1, 3, 5 example, the actions of the catch with count 5 get 5 and -1.
	  ActionDescriptionImpl lastCatchActionDesc =
	    new ActionDescriptionImpl(lastCatchActionElem, ei.getUniqueActionName(),
				      prevCount, -1, pd, sp);
	  eventActions.addElement(lastCatchActionDesc);
	  ei.addAction(lastCatchActionDesc);
	}
      }
    }
  }


  public static final String CAPTURING = ".capturing";
  public static final String NON_CAPTURING = ".noncapturing";
  public static final String EVENT_PROPERTY_KEY_PREFIX = "oracle.xml.";

}
