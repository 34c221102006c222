/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.value.ColorFactory): colours
 * from the sixteen CSS2 names, system colour keywords, #rgb/#rrggbb and rgb(...).
 */
package org.apache.batik.css.value;

import java.util.HashMap;
import java.util.Map;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.CSSOMValue;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

public class ColorFactory extends AbstractValueFactory {

    private static final Map<String, Integer> NAMES = new HashMap<String, Integer>();

    static {
        String table = "aqua 00ffff black 000000 blue 0000ff fuchsia ff00ff gray 808080 "
            + "green 008000 lime 00ff00 maroon 800000 navy 000080 olive 808000 purple 800080 "
            + "red ff0000 silver c0c0c0 teal 008080 white ffffff yellow ffff00";
        String[] t = table.split(" ");
        for (int i = 0; i < t.length; i += 2) {
            NAMES.put(t[i], Integer.valueOf(Integer.parseInt(t[i + 1], 16)));
        }
    }

    protected String property;

    protected SystemColorResolver systemColorResolver;

    public ColorFactory(Parser parser, String property, SystemColorResolver resolver) {
        super(parser);
        this.property = property;
        this.systemColorResolver = resolver;
    }

    public String getPropertyName() {
        return property;
    }

    public ImmutableValue createValue(LexicalUnit lu) throws DOMException {
        switch (lu.getLexicalUnitType()) {
        case LexicalUnit.SAC_INHERIT:
            return ValueConstants.INHERIT_VALUE;
        case LexicalUnit.SAC_IDENT:
            String name = lu.getStringValue().toLowerCase();
            Integer rgb = NAMES.get(name);
            if (rgb != null) {
                return createColor(this, rgb.intValue());
            }
            ImmutableValue v = (systemColorResolver == null) ? null
                : systemColorResolver.resolve(name);
            if (v != null) {
                return v;
            }
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.INVALID_ACCESS_ERR, "invalid.identifier",
                 new Object[] { lu.getStringValue(), getPropertyName() });
        case LexicalUnit.SAC_RGBCOLOR:
            // The parameters are red, comma, green, comma, blue (#rgb comes the same way).
            LexicalUnit r = lu.getParameters();
            LexicalUnit g = r.getNextLexicalUnit().getNextLexicalUnit();
            LexicalUnit b = g.getNextLexicalUnit().getNextLexicalUnit();
            return new ImmutableRGBColor(component(this, r), component(this, g), component(this, b));
        default:
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.INVALID_ACCESS_ERR, "invalid.lexical.unit",
                 new Object[] { Integer.valueOf(lu.getLexicalUnitType()), getPropertyName() });
        }
    }

    /** A 0..255 component; a percentage is taken of 255. */
    private static CSSPrimitiveValue component(ValueFactory owner, LexicalUnit u) {
        float f;
        switch (u.getLexicalUnitType()) {
        case LexicalUnit.SAC_INTEGER:    f = u.getIntegerValue(); break;
        case LexicalUnit.SAC_PERCENTAGE: f = Math.round(u.getFloatValue() * 255f / 100f); break;
        default:                         f = u.getFloatValue();
        }
        return new CSSOMValue(owner, new ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, f));
    }

    /** The colour 0xRRGGBB, its components made as this factory makes them. */
    static ImmutableRGBColor createColor(ValueFactory owner, int rgb) {
        return new ImmutableRGBColor(
            new CSSOMValue(owner, new ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, (rgb >> 16) & 255)),
            new CSSOMValue(owner, new ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, (rgb >> 8) & 255)),
            new CSSOMValue(owner, new ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, rgb & 255)));
    }
}
