package oracle.panama.messaging.common;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/** A class holding a complete message with its subject.
 *
 */
public class Message extends MessagePart {

    String mSubject;

    /** Returns the messages subject header.
     */
    public String getSubject() {
        return mSubject;
    }

        /** Sets the messages subject header.
     * @param subject   The new subject.
     */
    public void setSubject(String subject) {
        mSubject = subject;
    }

    public void readExternal(ObjectInput oi)
        throws IOException, ClassNotFoundException {

        // The flag here is true when the subject is null, the opposite of Header's presence flag.
        boolean empty = oi.readBoolean();
        if (!empty) {
            mSubject = oi.readUTF();
        }
        // The subject comes before the superclass fields, the same order writeExternal uses.
        super.readExternal(oi);
    }

    public void writeExternal(ObjectOutput oo) throws IOException {
        boolean empty = mSubject == null;
        oo.writeBoolean(empty);
        if (!empty) {
            oo.writeUTF(mSubject);
        }
        super.writeExternal(oo);
    }
}
