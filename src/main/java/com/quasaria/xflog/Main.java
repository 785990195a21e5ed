/*
 * Loads the built-in configuration, then logs a warning carrying a sample exception.
 */
package com.quasaria.xflog;

public class Main{
    public static void main( String[] args ){
        LoadXFLogConfigFile.useDefaultConfig();
        XFLog.warn("",new Exception("123"));
    }
}
