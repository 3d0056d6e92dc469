/*
 * Maps domain names to opaque ARGB colour ints, loaded once at class initialization from the
 * domainColourMap resource bundle.
 */
package com.cynevex.cynevex;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class DomainColours 
{
    private static final Map<String, Integer> __domainColours = new HashMap<>();


    static {
        ResourceBundle codesBundle = ResourceBundle.getBundle("com.cynevex.cynevex.domainColourMap");
        Enumeration<String> keysEnum = codesBundle.getKeys();
        while( keysEnum.hasMoreElements() ) {
            String key = keysEnum.nextElement();
                // Each value is parsed as hex RGB, e.g. FF8000 gives 0x00FF8000; a value that is
                // not hex, or is above 7FFFFFFF, throws and fails class initialization.
                int rgbValue = Integer.parseInt(codesBundle.getString(key), 16);
                // Setting the top byte turns 0x00FF8000 into 0xFFFF8000, so every stored colour is
                // fully opaque.
                rgbValue = 0xFF000000 | rgbValue;// set alpha component using bitwise OR
                __domainColours.put( key, rgbValue );
            }
        }
    public static Integer get( String domain )
    {
        return __domainColours.get(domain );
    }

    /**
     * Falls back to defaultColor for any domain absent from the bundle, including a null domain.
     */
    public static int get( String domain, int defaultColor )
    {
        Integer result = get(domain);
        return result != null ? result.intValue() :defaultColor;
    }
}
