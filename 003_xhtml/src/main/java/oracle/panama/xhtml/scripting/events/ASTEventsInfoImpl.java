package oracle.panama.xhtml.scripting.events;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

public class ASTEventsInfoImpl implements ASTEventsInfo
{
	/**
	 * Keys are target ids. Each value is a Hashtable from event name to EventActionChain, as
	 * getActionChain reads it.
	 */
	private Hashtable targetsToEventHandlers;	//map targets to map of actions
	private Vector actions;						//vector of all actions

	private int actionSeq;    // action sequence number

	ASTEventsInfoImpl()
 	{
		targetsToEventHandlers = new Hashtable();
		actionSeq = 0;
		actions = new Vector();
  }
  

   /**
	 * Returns the Vector of representation of all of the
	 * actions for which there are listeners currently.
   *
	 * @return   Vector<ActionDescription>
	  */
  public Vector getActionDescriptions()
  {
  	  // Returns the internal Vector itself, so every call yields the same object (== comparison
  	  // works) and later addAction calls show through.
  	  return actions;

     } // getActionDescriptions

	/**
	 * Adds an action to the list of all actions.
	 */
	public void addAction( ActionDescription action )
	{
 		actions.addElement( action );
	}

	/**
	 * Returns uids of xforms controls for which executables to handle
	 * events will be invoked.
   * @return Vector the ids involved.  May be null.
	 */
	public Vector getTargetIds()
	{
  	  	Enumeration e = targetsToEventHandlers.keys();
  		Vector retVec = new Vector();

 	  	while ( e.hasMoreElements() )
 	  	{

  			try {
  				retVec.addElement( e.nextElement() );
     		}
     		catch ( NoSuchElementException ne )
     		{
     		 // ignore
     		}

     	} // while

     	// No targets yields null rather than an empty Vector.
     	if ( retVec.size() == 0 )
     	{ return null; }
     	else
     	{ return retVec; }

     } // getTargetIds

	/**
	 * Returns the events for which listeners exist.
	 *
	 * @param targetId string identifying target of events
	 * @return Vector events for which listeners exist.  May be null
	 */
	public Vector getEvents( String  targetId )
	{
  	 Hashtable eventToAction =
  	             (Hashtable)(targetsToEventHandlers.get(targetId));


  	 // An unknown target yields null; a known target with no events yields an empty Vector.
  	 if ( eventToAction != null )
    {
    	Vector retVec = new Vector();

     	try {
	  		Enumeration e = eventToAction.keys();

	  		while ( e.hasMoreElements() )
	  		{ retVec.addElement( e.nextElement() ); }
	  		return retVec;
     	}
     	catch ( NoSuchElementException ne )
     	{ }

    	return retVec;
    }
    else
    { return null; }
   } // getEvents


	/**
	   * Returns action description for actions to be taken for the
	   * event and target id.
	   *
	   * @param targetId identifies the target
	   * @param event identifies the event
	   *
	   * @return ActionDescription[]
	   */
  	public ActionDescription[] getActionChain(String target, String event)
    {
     	int numHandlers = 0;
     	EventActionChain ehc=null;
    	Hashtable eventToHandlerChain = null;
     
    	//check for existence of a Hashtable for the xf: control
    	 eventToHandlerChain
    	 								= (Hashtable)targetsToEventHandlers.get("XF"+target);
    	
    	// The "XF"-prefixed key is tried first; the bare target id is used only when it is absent.
    	if (eventToHandlerChain==null)
    		eventToHandlerChain
    		=(Hashtable)targetsToEventHandlers.get(target);     	

     	if (eventToHandlerChain!=null) {
       		ehc=(EventActionChain)eventToHandlerChain.get(event);
         	
       		if(ehc!=null)
         	 		numHandlers = ehc.getNumHandlers();

       		Vector actionDescriptionsCapture = null;
       		Vector actionDescriptionsBubbles = null;
       		// Length is the total handler count. Capture actions fill the front and bubble actions
       		// follow. An unknown target returns null, while a known target without this event
       		// returns an empty array. The runtime type is ActionDescriptionImpl[], so storing any
       		// other ActionDescription throws ArrayStoreException.
       		ActionDescription[] result 
       							  = new ActionDescriptionImpl[ numHandlers ];
      
       		if ( ehc != null && numHandlers != 0 ) 
      	{
	      		actionDescriptionsCapture = ehc.getCaptureVector();
	      		actionDescriptionsBubbles = ehc.getBubblesVector();
	      	int j;
	      	// Indices stay in range because getNumHandlers sums the same inner Vectors that the
	      	// capture and bubble lists flatten.
	      	for (j=0; j<actionDescriptionsCapture.size(); j++)
	      		result[j]=(ActionDescription)actionDescriptionsCapture.elementAt(j);
	      		
	      	for (int z=0; z<actionDescriptionsBubbles.size(); z++) {
	      		result[j+z]=(ActionDescription)actionDescriptionsBubbles.elementAt(z);
	      		
	      	}
       	}

      	return result;     	
     } else
     	return null;
	 
     } // getActionChain

	/**
	 * Adds the  Hashtable "table" to the targetsToEventHandlers field
	 */
	void addEventHandlersTable( String targetid, Hashtable table )
  	{
 	  	// A null table is ignored; an existing table for the same id is replaced.
 	  	if ( table != null )
  		{ targetsToEventHandlers.put( targetid, table ); }
  	} // addEventHandlersTable


	Hashtable getEventsToHandlersTable(String targetUID)
	{

    Hashtable eventsToActions =
    	           (Hashtable)(targetsToEventHandlers.get(targetUID));
    return eventsToActions;
  	} // getEventsToHandlersTable

 String getUniqueActionName()
 {
  	// Names run Ac0, Ac1, ... and are unique only within this instance.
  	String name = new String("Ac" + actionSeq);
  	actionSeq++;
  	return name;
 } // getUniqueActionName


}
