package oracle.panama.xhtml.scripting.events;

import java.util.Vector;

/**
 * ASTEventsInfo holds info about listeners associated with XForm controls.
 * It is represented by a tree of Hashtables, and is updated using available
 * events when the control is bound.  It is not updated based on events 
 * fired, as those may not be available.  
 * 
 */

public interface ASTEventsInfo
{
	/**
	 * Returns the Vector of ActionDescriptions of actions to be
	 * processed.  The == operator is sufficient to compare two such Vectors.
	 * 
	 * @return  Vector<ActionDescription> - the set of actions for
	 * the current events.  May be empty (call isEmpty())
	 */
	public Vector getActionDescriptions();

	/**
	 * Returns uids of xforms controls for which executables to handle
	 * events will be invoked.
   * @return Vector the ids involved.  May be null.
	 */
	public Vector getTargetIds();

	/**
	 * Returns the events for which listeners exist.
	 * 
	 * @param targetId string identifying target of events
	 * @return Vector events for which listeners exist.  May be null
	 */
	public Vector getEvents( String targetId );


	/**
	 * Returns action description for actions to be taken for the
	   event and target id.  Used to build the listeners.
   	 * @param targetId identifies the target
   	 * @param event identifies the event
   	 * @return ActionDescription[] 
   	 */
	public ActionDescription[] getActionChain( String targetId, String event );


	}
