/*
 * Stand-in for the platform's server utilities (not served by any registry): the fixed key
 * with which key files are encrypted; this stand-in's own, not the platform's.
 */
package com.swimap.external.dsf.cbb.serverutil;

public final class ExternalUtil
{
    private static final String FIXED_KEY = "commextend-stand-in-fixed-key";

    private ExternalUtil()
    {
    }

    public static String getFixedKey()
    {
        return FIXED_KEY;
    }
}
