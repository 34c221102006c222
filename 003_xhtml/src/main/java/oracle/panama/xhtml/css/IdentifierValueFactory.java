package oracle.panama.xhtml.css;

import org.apache.batik.css.PropertyMap;
import org.apache.batik.css.value.AbstractIdentifierFactory;
import org.w3c.css.sac.Parser;

/**
 * A class to compute identifier values.
 *
 */

public class IdentifierValueFactory 
    extends AbstractIdentifierFactory
    implements ValueConstants {

    /**
     * The map of strings to identifiers.
     */
    private PropertyMap values;

    /**
     * The property name.
     */
    private String property;

    /**
     * Creates a new IdentifierValueFactory object.
     */
    public IdentifierValueFactory(Parser p,
                                  String property,
                                  PropertyMap values) {
        // values holds the identifiers this property accepts, returned by getIdentifiers; the
        // caller's map is kept as given.
        super(p);
        this.property = property;
        this.values = values;
    }

    /**
     * Returns the name of the property handled by this factory.
     */
    public String getPropertyName() {
        return property;
    }

    /**
     * Returns the PropertyMap that defines the allowed values.
     */
    protected PropertyMap getIdentifiers() {
        return values;
    }
}
