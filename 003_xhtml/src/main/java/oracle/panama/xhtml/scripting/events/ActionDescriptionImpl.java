package oracle.panama.xhtml.scripting.events;

import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNSNode;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.XFormsReferrerAbstractElement;
import oracle.xml.xforms.doc.action.XFormsActionLoadElement;
import oracle.xml.xforms.doc.action.XFormsActionSetValueElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.listener.ActionHandler;

import org.w3c.dom.Node;

/**
 * Representation of solved execution equations to be exported to run time.
 * Object contains action and parameters.
 * 
 */
public class ActionDescriptionImpl implements ActionDescription
{
	private String actionName;  //the name of the action;
	private String actionType;  //local name of the action element
	private Object[] paramList;  //parameters of the action

	private boolean preventDefault = false;
	private boolean stopPropagation = false;
	
 	private int rangeStart;
	private int rangeEnd;

	private XFormsAbstractElement element;  //xforms element source of ActionDescription

	/**
	 * Uses the handler's source element. Prevent-default and stop-propagation then come only from
	 * that element's attributes.
	 */
	public ActionDescriptionImpl (ActionHandler handler, String uniqueActionName, 
									int rs, int re) throws XFormsException
	{
		this(handler.getSourceElement(), uniqueActionName, rs, re);
	}
	
	/**
	 * pd and sp can only turn the flags on. They never clear a flag already set from the element's
	 * attributes.
	 */
	public ActionDescriptionImpl (XFormsAbstractElement actionelem, String uniqueActionName, 
									int rs, int re, String pd, String sp) throws XFormsException
	{
		this(actionelem, uniqueActionName, rs, re);
		
		if(XFormsConstants.EVENT_CANCEL.equals(pd)) preventDefault = true;
		if(XFormsConstants.EVENT_STOP.equals(sp)) stopPropagation = true;		
	}	

	public ActionDescriptionImpl (XFormsAbstractElement actionelem, String uniqueActionName, 
								int rs, int re) throws XFormsException
	{
		actionName = uniqueActionName;
		element = actionelem;
		// actionelem must also be an XMLElement, or this cast throws ClassCastException.
		actionType = ((XMLElement)actionelem).getLocalName();

	
		rangeStart = rs;
		rangeEnd = re;
		
	    String preventDefaultVal = actionelem.getAttributeNS(
	    	XFormsConstants.EVENT_NAMESPACE_URI, XFormsConstants.EVENT_DEFAULT_ACTION);
	    if(preventDefaultVal != null && preventDefaultVal.equals(XFormsConstants.EVENT_CANCEL))
	    	preventDefault = true;
	    String stopPropVal = actionelem.getAttributeNS(
		    XFormsConstants.EVENT_NAMESPACE_URI, XFormsConstants.EVENT_PROPAGATE);
		if(stopPropVal != null && stopPropVal.equals(XFormsConstants.EVENT_STOP))
		    stopPropagation = true;	    	    		  

		// Compared with ==, so this relies on the local name being the same String object as the
		// constant, for instance an interned one. An equal but distinct string, or any other
		// action type, matches no branch and leaves paramList null.
		if ( actionType == XFormsConstants.REBUILD ||
			actionType == XFormsConstants.RECALCULATE || 
			actionType== XFormsConstants.REVALIDATE ||
			actionType == XFormsConstants.REFRESH ||
			actionType == XFormsConstants.RESET )
		{
			// Parameters are [model] for these five actions.
			String model = actionelem.getAttribute( XFormsConstants.MODEL );
			paramList = new String[1] ;
			paramList[0] = model;
			
		}
		else
		if ( actionType == XFormsConstants.SEND )
		{
							
			String submission = actionelem.getAttribute( XFormsConstants.SUBMISSION );
			paramList = new String[1] ;
			paramList[0] = submission;
		}
		else
		if ( actionType == XFormsConstants.SETFOCUS )
		{
			String control = actionelem.getAttribute( XFormsConstants.CONTROL );
			XFormsDocument doc = (XFormsDocument)actionelem.getXFormsDocument();
      // look up the control element without the parser's id check
      XFormsAbstractElement cde = (XFormsAbstractElement)((XMLDocument)doc).getElementById(control);     
      // The parameter is UID_PREFIX plus the unique id of the element the control attribute names,
      // or null when no element of this document has that id, so the action has no target.
      String uniqueId = (cde == null) ? null : ViewConstants.UID_PREFIX + cde.getUniqueId();
			paramList = new String[1] ;
			paramList[0] = uniqueId;
		}
		else
		if (actionType == XFormsConstants.DISPATCH)
		{

			String target = actionelem.getAttribute( XFormsConstants.TARGET );
			String eventName = actionelem.getAttribute( XFormsConstants.NAME );

			// Order matters: [target, event name].
			paramList = new String[2] ;
			paramList[0] = target;
			paramList[1] = eventName;
 
		} // dispatch
		else
 	   if (actionType == XFormsConstants.SETVALUE) 
      { // setValue
            XFormsActionSetValueElement setValueElement = (XFormsActionSetValueElement)actionelem;
            
          //Oracle API to get reference node really returns a node - this is what we want
           Node ref = setValueElement.getReferencedNode();
  	      	Object value = null;
		      // A failure to get the value expression is treated like having none, so the element
		      // text is used instead.
		      try
		      {
       	     value = setValueElement.getValueExpression();
		      }
		      
		      catch ( XFormsException xe )
		      { } // ignore
		      
          // The shape depends on the source: [ref, context node, expression] when there is an
          // expression, else [ref, text] with missing text as "".
          if ( value != null )
		    {
			    Object contextNode = setValueElement.getContextNode();

				//create the paramList and add [ref, contextNode, value]
			    paramList = new Object[3];
			    paramList[0] = ref;
			    paramList[1] = contextNode;
			    paramList[2] = value;
          }
			 else 
			 {
			 	value = (Object)setValueElement.getText();
			 	if (value==null) value="";
			 	//assign text node as value in paramList
			   paramList = new Object[2] ;
			   paramList[0] = ref;
			   paramList[1] = value;
				
			 }
      } // SetValue

	    else
	    if (actionType == XFormsConstants.LOAD)
	 		{ // LOAD
		 	 		XFormsActionLoadElement loadElement = (XFormsActionLoadElement)actionelem;
		 	 		Object ref = (Object)loadElement.getReferencedNode();
		 	 		Object resource = (Object)loadElement.getAttribute(XFormsConstants.SRC);
		 	 		Object uri = "";
		 			
		 			// Uses ref or src only when exactly one is present; both or neither leave the
		 			// uri as "".
		 			if (ref != null && resource==null)
		 				uri = ref;
		 			else if (ref==null && resource!=null)
		 				uri = resource;
		 	 		
		 	 		String show = ((XFormsReferrerAbstractElement)loadElement).getAttribute(XFormsConstants.SHOW);

			    paramList = new Object[2];
			    paramList[0] = uri;
			    paramList[1] = show;
	    }  // if (actionType == XFormsConstants.LOAD)
	    else
		 if (actionType == XFormsConstants.MESSAGE)
		{ //xf:message
		    // The message's own element id, not a target's, becomes the parameter.
		    String uniqueId = ViewConstants.UID_PREFIX + actionelem.getUniqueId();
			paramList = new String[1] ;
			paramList[0] = uniqueId;
	   	}
   	
  } // constructor

  /**
	 * Returns string ( location of choice ) representing state or function to be
	 *	executed server side.
	 */
	public String getAction()
	{
		return actionType;
	} // getAction

	/**
	 * Returns an array of objects representing parameters to a method call.
     *
	 */
	public Object[] getParameters()
	{
	  return paramList;
	 } // getParameters

	/**
	 * Return a boolean representing whether there is a preventDefault.
	 * 
	 */
	public boolean getPreventDefault(){	
		return preventDefault;
	}	
	
	/**
	 * Return a boolean representing whether there is an stopPropagation.
	 * 
	 */
	public boolean getStopPropagation(){	
		return stopPropagation;
	}		

	public int getRangeStart() { return rangeStart; }
	public int getRangeEnd() { return rangeEnd; }	 
	
	/**
	 * Returns the name of this action.
	 */
	public String getName()
	{
		return actionName;
	} // getName
	
	/**
	 * Rebuilds from the element rather than copying fields. paramList is recomputed, flags passed
	 * only through pd/sp are not carried over, and null is returned if rebuilding throws.
	 */
	public Object clone()
	{
		ActionDescriptionImpl clone = null;
		
		try{
		clone 
		= new ActionDescriptionImpl(element, actionName, rangeStart, rangeEnd);
		}catch(XFormsException ex) {}
		
	
		return clone;
	}
	
} // class
