package net.taldatec.transaction;

/** Stand-in for the taldatec framework's transaction exception. */
public class TransactException extends RuntimeException {
}
