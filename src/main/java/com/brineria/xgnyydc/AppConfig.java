package com.brineria.xgnyydc;

public class AppConfig {

    /** When set, the main screen does not read its tab extras (haskewen, hasbiji). */
    public static boolean ignoreTabExtras = false;
}
