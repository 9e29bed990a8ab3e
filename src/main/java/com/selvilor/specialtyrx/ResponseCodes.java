/*
 * Groups integer response codes into six fixed arrays; containsCode checks membership in codeSetD
 * alone.
 */
package com.selvilor.specialtyrx;

public abstract class ResponseCodes {
    /**
     * A code can sit in more than one set, as 8002 and 8888 do.
     */
    public static final int[] codeSetA = new int[]{7700, 8002};

    public static final int[] codeSetB = new int[]{5504};

    public static final int[] codeSetC = new int[]{7701, 7777};

    public static final int[] codeSetD = new int[]{7702, 8888};

    public static final int[] codeSetE = new int[]{8888, 5505};

    public static final int[] codeSetF = new int[]{2500, 2501, 8002};

    /**
     * For example, 8888 returns true, and 7700 returns false.
     */
    public static boolean containsCode(int targetCode){
        for (int code : codeSetD) {
            if (code == targetCode) {
                return true;
            }
        }
        return false;
    }
}
