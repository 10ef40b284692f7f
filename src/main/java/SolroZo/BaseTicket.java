package SolroZo;

/**
 * Base of the ticket holders.
 */
abstract class BaseTicket {
}
