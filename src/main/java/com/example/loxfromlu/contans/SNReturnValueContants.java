/*
 * Holds the text "false", for matching a string result with equals rather than as a boolean.
 */
package com.example.loxfromlu.contans;

public class SNReturnValueContants {
	public static String ADD_RESULT_V_FALSE = "false";
}
