package SolroZo;

/**
 * A ticket held beside a user's main ticket.
 */
interface ExtraTicket {
}
