/*
 * Holds two mutable public static int codes, 70001 and 70002.
 */
package com.talbemex.hyuvms.common.constant;

public class ResultCodes {
    public static int PRIMARY_CODE = 70001;
    public static int SECONDARY_CODE = 70002;
}
