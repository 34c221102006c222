/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.DOMMediaList): the media of a
 * style sheet, split on commas only, so "handheld and (max-width:100px)" stays one query.
 */
package org.apache.batik.css;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.stylesheets.MediaList;

public class DOMMediaList implements MediaList {

    private final List<String> media = new ArrayList<String>();

    public DOMMediaList(String mediaText) {
        setMediaText(mediaText);
    }

    public String getMediaText() {
        return String.join(", ", media);
    }

    /**
     * Any text is accepted: it is only split on commas and trimmed, with no SYNTAX_ERR, unlike the
     * DOM MediaList contract for unparsable text.
     */
    public void setMediaText(String mediaText) throws DOMException {
        media.clear();
        for (String m : mediaText.split(",")) {
            appendMedium(m);
        }
    }

    public int getLength() {
        return media.size();
    }

    public String item(int index) {
        return (index >= 0 && index < media.size()) ? media.get(index) : null;
    }

    public void deleteMedium(String oldMedium) throws DOMException {
        if (!media.remove(oldMedium.trim())) {
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.NOT_FOUND_ERR, "medium.not.found", new Object[] { oldMedium });
        }
    }

    public void appendMedium(String newMedium) throws DOMException {
        String m = newMedium.trim();
        if (m.length() > 0) {
            media.remove(m);
            media.add(m);
        }
    }
}
