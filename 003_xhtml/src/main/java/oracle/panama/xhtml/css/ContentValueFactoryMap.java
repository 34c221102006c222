package oracle.panama.xhtml.css;

import org.apache.batik.css.value.CommonValueFactoryMap;
import org.apache.batik.css.value.ValueFactory;
import org.w3c.css.sac.Parser;

/**
 * Map of content value factories.
 *
 */
public class ContentValueFactoryMap extends CommonValueFactoryMap {

    private Parser parser;

    public ContentValueFactoryMap(Parser p) {
        super(p);
        this.parser=p;
    }

    public Parser getParser() {
        return parser;
    }

    /**
     * Returns the value factory corresponding to a specified CSS property.
     * @param propertyName The CSS property name.
     * @return The value factory associated with the CSS property.
     */
    public ValueFactory get(String propertyName) {
		// Names are lower-cased and interned, so lookups ignore case; a null name throws
		// NullPointerException.
		propertyName = propertyName.toLowerCase().intern();
		ValueFactory v = (ValueFactory)super.table.get(propertyName);
		// A property with no registered factory gets a ContentValueFactory, which is created on
		// first request and then kept in the table.
		if (v == null) {
		    v = new ContentValueFactory(parser, propertyName);
		    synchronized (super.table) {
		    	super.table.put(propertyName, v);
		    }
		}
		return v;
    }


}
