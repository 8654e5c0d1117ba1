package org.lorlazo.tablemodel;

/**
 * Thrown when a bean class declares its table model wrongly.
 */
public class BeanTableModelException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param aMessage
     *            , description of the error
     */
    public BeanTableModelException(final String aMessage) {
        super(aMessage);
    }

    /**
     * @param aMessage
     *            , description of the error
     * @param aCause
     *            , the error that caused it
     */
    public BeanTableModelException(final String aMessage, final Throwable aCause) {
        // Keeps the underlying failure as the cause, so its stack trace is printed along with this
        // one.
        super(aMessage, aCause);
    }
}
