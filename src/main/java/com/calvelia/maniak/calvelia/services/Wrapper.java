/*
 * Holds two boolean results, both false by default.
 */
package com.calvelia.maniak.calvelia.services;

public class Wrapper {
    public boolean result1;
    public boolean result2;
}
