/*
 * Holds a user id together with a primary certificate, any further certificates kept alongside it,
 * and a state value that tracks signature checks. Accessors delegate to the primary certificate
 * and fall back to zero, false or null-marker bytes when it is absent. addTicket decides by
 * timestamp whether an incoming certificate overwrites the primary or is appended as an extra.
 * verifyUserSignature checks the primary against the user id.
 */
package SolroZo;

import java.util.Vector;

class UserTicket extends BaseTicket implements Cloneable {

    private SugarVarcharType userId;
    private int state;
    private Certificate ticket;
    private Vector extraTickets;
    private Buffer flags;
    private AttributeMap extensions;
    private Buffer checksum;

    public UserTicket() {
        userId = new SugarVarcharType();
        extraTickets = new Vector();
        flags = new Buffer();
        extensions = new AttributeMap();
        checksum = new Buffer();
        ticket = new Certificate();
        state = 1;
        ticket.init();
    }

    public void setUserId(SugarVarcharType userId) {
        this.userId.setParts(userId.getFirst(), userId.getSecond());
        // Resetting state to 1 makes the next verifyUserSignature call check the signature again
        // for the new id.
        state = 1;
    }

    public SugarVarcharType getUserId() {
        return userId;
    }

    public String getUserName() {
        return userId.getTypeName();
    }

    public int getLifetime() {
        int lifetime = 0;
        if (!ObjectUtils.isNull(ticket))
            lifetime = ticket.getLifetime();
        return lifetime;
    }

    public void writeTicket(Buffer buffer) {
        if (!ObjectUtils.isNull(ticket))
            ticket.writeTicket(buffer);
        else
            buffer.writeBytes(Fields.ticketNull());
    }

    public void writeSignature(Buffer buffer) {
        if (!ObjectUtils.isNull(ticket))
            ticket.writeSignature(buffer);
        else
            buffer.writeBytes(Fields.signatureNull());
    }

    public void writeExtensions(Buffer buffer) {
        if (!ObjectUtils.isNull(ticket))
            ticket.writeExtensions(buffer);
        else
            buffer.writeBytes(Flags.NULL_MARKER, 4);
    }

    public int getFlagsValue() {
        int flags = 0;
        if (!ObjectUtils.isNull(ticket))
            flags = ticket.getFlagsValue();
        return flags;
    }

    public int getExtensionCount() {
        int count = 0;
        if (!ObjectUtils.isNull(ticket))
            count = ticket.getExtensionCount();
        return count;
    }

    public boolean isValid() {
        boolean result = false;
        if (!ObjectUtils.isNull(ticket))
            result = ticket.isValid();
        return result;
    }

    public void addTicket(Certificate ticket, int state) {
        // The incoming parts overwrite the primary unless the current primary has a later
        // timestamp, in which case the incoming certificate is appended instead; e.g. with the
        // primary at 200, an incoming 100 is appended and an incoming 300 replaces it.
        if (ObjectUtils.isNull(this.ticket) || !isNewerTicket(ticket)) {
            this.state = state;
            this.ticket.setParts(ticket.getFirst(), ticket.getSecond());
        } else {
            appendTicket(ticket, state);
        }
    }

    /**
     * Each extra certificate gets one state byte in flags and one empty extension entry, so the
     * three stay aligned by position.
     */
    public void appendTicket(Certificate ticket, int state) {
        Certificate extra = new Certificate();
        extra.setParts(ticket.getFirst(), ticket.getSecond());
        extraTickets.add(extra);
        flags.writeByte((byte)(state & 0xff));
        extensions.add("");
    }

    public boolean isNewerThan(UserTicket ticket) {
        return isNewerTicket(ticket.ticket);
    }

    /**
     * True only when a primary exists and either the other certificate is null or the primary's
     * timestamp is strictly greater; equal timestamps give false.
     */
    public boolean isNewerTicket(Certificate ticket) {
        boolean result = false;
        if (!ObjectUtils.isNull(this.ticket))
            if (ObjectUtils.isNull(ticket) || this.ticket.getTimestamp() > ticket.getTimestamp())
                result = true;
        return result;
    }

    /**
     * Adds the primary first, then the extras in the order they were appended.
     */
    public void collectTickets(Vector vector) {
        if (!ObjectUtils.isNull(ticket))
            vector.add(ticket);
        for (int i = 0; i < extraTickets.size(); i++)
            vector.add(extraTickets.get(i));

    }

    public void verifyUserSignature(Verifier v) {
        // A state of 2 or 4 means a check already ran, so later calls do nothing. The first call
        // sets 4 when there is no primary, 2 when the signature passes, and otherwise throws
        // RssException 119.
        if (state == 2 || state == 4)
            return;
        if (ObjectUtils.isNull(ticket)) {
            state = 4;
        } else {
            if (!ticket.verifySignature(v, userId))
                throw new RssException(119, "UserId signature is not valid!");
            state = 2;
        }
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        // The clone goes through setUserId and addTicket, so the same timestamp rule places the
        // primary. Extras are rebuilt part by part into new Certificate objects, and the flags,
        // extension and checksum contents go into the clone's own objects through setData and put.
        UserTicket retval = new UserTicket();
        retval.setUserId(userId);
        retval.addTicket(ticket, state);
        for (int i = 0; i < extraTickets.size(); i++) {
            Certificate copy = new Certificate();
            Certificate extra = (Certificate)extraTickets.get(i);
            copy.setParts(extra.getFirst(), extra.getSecond());
            retval.extraTickets.add(copy);
        }

        retval.flags.setData(flags.getData(), flags.getLength());
        for (int j = 0; j < extensions.size(); j++)
            retval.extensions.put(extensions.nameAt(j), extensions.valueAt(j));

        retval.checksum.setData(checksum.getData(), checksum.getLength());

        return retval;
    }
}
