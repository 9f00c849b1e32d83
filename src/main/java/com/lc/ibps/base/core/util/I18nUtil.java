package com.lc.ibps.base.core.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages of the bundle <code>i18n/messages</code> on the class path.
 */
public class I18nUtil {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("i18n/messages");

    public static String getMessage(String key) {
        return getMessage(key, null);
    }

    /**
     * @param args the values for <code>{0}</code>, <code>{1}</code>... in the text
     */
    public static String getMessage(String key, Object[] args) {
        return MessageFormat.format(BUNDLE.getString(key), args);
    }
}
