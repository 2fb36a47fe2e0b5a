/*
 * Single callback taking two boolean flags; may throw ParseException.
 */
package com.calvelia.maniak.calvelia.interfaces;

import java.text.ParseException;

public interface OnTaskComplete {
    void onTaskComplete(boolean result, boolean tipo) throws ParseException;
}
