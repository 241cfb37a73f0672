/*
 * Shortens strings for display: past 20 characters one method cuts and appends an ellipsis, while
 * past 25 the other only cuts. Null, empty or short text is returned unchanged.
 */
package com.quanotra.photobg.template.helper;

public class StringUtils {
    public static String truncateWithEllipsis(String text) {
        return (text==null || text.equalsIgnoreCase("") || text.length()<=20) ? text : text.subSequence(0, 20)+"\u2026";
    }

    public static String truncate(String text){
        if (text==null || text.equalsIgnoreCase("") || text.length()<=25){
            return text;
        }else{
            return (String) text.subSequence(0,25);
        }
    }
}
