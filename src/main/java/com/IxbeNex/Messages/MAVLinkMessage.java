package com.IxbeNex.Messages;

import java.io.Serializable;

/**
 * A decoded MAVLink message. Subclasses hold the fields, write them into a packet with pack() and
 * read them back from a payload with unpack().
 */
public abstract class MAVLinkMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    public int sysid;
    public int compid;
    public int msgid;

    public abstract MAVLinkPacket pack();

    public abstract void unpack(MAVLinkPayload payload);
}
