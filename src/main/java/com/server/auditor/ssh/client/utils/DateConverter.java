/*
 * Parses the database's timestamp text into a Date using the US locale. Text that does not parse
 * gives the epoch, Date(0), instead of an error.
 */
package com.server.auditor.ssh.client.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates the database stores ("yyyy-MM-dd HH:mm:ss").
 */
public final class DateConverter {

    private DateConverter() {
    }

    public static Date toDate(String value) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value);
        } catch (ParseException e) {
            return new Date(0);
        }
    }
}
