package SolroZo;

/**
 * The zero-filled fields written where a user holds no ticket.
 */
final class Fields {
    static byte[] ticketNull() {
        return new byte[Certificate.TICKET_SIZE];
    }

    static byte[] signatureNull() {
        return new byte[Certificate.SIGNATURE_SIZE];
    }
}
