package oracle.panama.xhtml.css;

import org.apache.batik.css.value.AbstractLengthFactory;
import org.w3c.css.sac.Parser;

/** 
 * A class to compute length/percentage values.
 *
 */

public class LengthPercentageValueFactory
    extends AbstractLengthFactory
    implements ValueConstants {

    /** The property name. */
    String property;

    /**
     * Creates a new LengthPercentageValueFactory object.
     */
    public LengthPercentageValueFactory(Parser p, String property) {
        // Length and percentage parsing is inherited from AbstractLengthFactory. This class only
        // adds the property name returned by getPropertyName.
        super(p);
        this.property = property;
    }

    /**
     * Returns the name of the property handled by this factory.
     */
    public String getPropertyName() {
        return property;
    }
}
