package org.lorlazo.tablemodel.impl;

import java.util.ResourceBundle;

/**
 * Reads the messages of this package from the bundle <code>messages.properties</code>.
 */
public final class Messages {

    /**
     * Loaded once, when the class initializes. A missing bundle makes that fail, and an unknown
     * key throws MissingResourceException.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle("org.lorlazo.tablemodel.impl.messages");

    private Messages() {
    }

    /**
     * @param aKey
     *            , key of the message
     * @return the message
     */
    public static String getString(final String aKey) {
        return RESOURCE_BUNDLE.getString(aKey);
    }
}
