/*
 * Returns val1 as it is, or replace when val1 is null, with a null replace turned into an empty
 * string.
 */
package com.torbefen.common;

public class NulltoValue {
    public static Object NVL(Object val1, String replace) {
      Object returnVal = null;
      if (replace == null)
        replace = ""; 
      if (val1 == null) {
        returnVal = replace;
      } else {
        returnVal = val1;
      } 
      return returnVal;
    }
}
