package oracle.panama.messaging.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Header contains one message header.
 *
 */
public class Header implements Externalizable {
    String  mName;
    String  mValue;

    /**
     * Externalizable needs this public no-argument constructor to rebuild the object when it is
     * read back.
     */
    public Header() {
    }

    public Header(String name, String value) {
        mName = name;
        mValue = value;
    }

    /**
     * Returns the name of the header.
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns the value of the header.
     */
    public String getValue() {
        return mValue;
    }

    /**
     * To set the name and value of the header.
     */
    public void setName(String name, String value) {
        mName = name;
        mValue = value;
    }

    /**
     * Each field is read as a presence flag and then, if the flag is true, the text. The order
     * must match writeExternal.
     */
    public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
        boolean b = oi.readBoolean();
        if (b) {
            mName = oi.readUTF();
        }
        b = oi.readBoolean();
        if (b) {
            mValue = oi.readUTF();
        }
    }

    /**
     * writeUTF fails for strings whose encoded form is longer than 65535 bytes.
     */
    public void writeExternal(ObjectOutput oo) throws IOException {
        boolean b = mName != null;
        oo.writeBoolean(b);
        if (b) {
            oo.writeUTF(mName);
        }
        b = mValue != null;
        oo.writeBoolean(b);
        if (b) {
            oo.writeUTF(mValue);
        }
    }
}
