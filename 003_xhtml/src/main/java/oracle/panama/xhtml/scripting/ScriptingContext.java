/*
 * Exposes the ASTEventsInfo that describes listeners and actions for scripting.
 */
package oracle.panama.xhtml.scripting;

import oracle.panama.xhtml.scripting.events.ASTEventsInfo;

public interface ScriptingContext {
	public ASTEventsInfo getEventsInfo();
}
