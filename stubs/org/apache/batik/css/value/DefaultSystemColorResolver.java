/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.value.DefaultSystemColorResolver):
 * the CSS2 system colours with the usual light desktop scheme.
 */
package org.apache.batik.css.value;

import java.util.HashMap;
import java.util.Map;

public class DefaultSystemColorResolver implements SystemColorResolver {

    private static final Map<String, Integer> COLORS = new HashMap<String, Integer>();

    static {
        String table = "activeborder d4d0c8 activecaption 0a246a appworkspace 808080 "
            + "background 3a6ea5 buttonface d4d0c8 buttonhighlight ffffff buttonshadow 808080 "
            + "buttontext 000000 captiontext ffffff graytext 808080 highlight 0a246a "
            + "highlighttext ffffff inactiveborder d4d0c8 inactivecaption 808080 "
            + "inactivecaptiontext d4d0c8 infobackground ffffe1 infotext 000000 menu d4d0c8 "
            + "menutext 000000 scrollbar d4d0c8 threeddarkshadow 404040 threedface d4d0c8 "
            + "threedhighlight ffffff threedlightshadow d4d0c8 threedshadow 808080 "
            + "window ffffff windowframe 000000 windowtext 000000";
        String[] t = table.split(" ");
        for (int i = 0; i < t.length; i += 2) {
            COLORS.put(t[i], Integer.valueOf(Integer.parseInt(t[i + 1], 16)));
        }
    }

    public DefaultSystemColorResolver() {
    }

    public ImmutableValue resolve(String name) {
        Integer rgb = COLORS.get(name);
        return (rgb == null) ? null : ColorFactory.createColor(null, rgb.intValue());
    }
}
