/*
 * Holds one ASTEventsInfo given at construction; setEventsInfo replaces it, and neither step
 * checks for null.
 */
package oracle.panama.xhtml.scripting;

import oracle.panama.xhtml.scripting.events.ASTEventsInfo;

public class ScriptingContextImpl implements ScriptingContext {
	
	ASTEventsInfo eInfo;
	
	public ScriptingContextImpl(ASTEventsInfo eInfo) {
		this.eInfo 	= eInfo;
	}
	
	public ASTEventsInfo getEventsInfo() {
		return eInfo;
	}
	
	public void setEventsInfo(ASTEventsInfo eInfo) {
		this.eInfo = eInfo;
	}
		
}
