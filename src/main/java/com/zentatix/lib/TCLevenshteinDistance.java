/*
 * Computes edit distances between strings and uses them to suggest keys that are near a given key
 * but not equal to it.
 */
package com.zentatix.lib;

import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TCLevenshteinDistance {

    /* ----------------------------------------------------------------------------------------------------------- *
     *  $ PUBLIC METHODS                                                                                           *
     * ----------------------------------------------------------------------------------------------------- */

    public static Set<String> getCloseKeys(List<String> orderedKeys, String key) {
        Set<String> close_strings = new HashSet<String>();
        for (String ref_key : orderedKeys) {
            int temporaryDistance = computeLevenshteinDistance(ref_key, key);
            // Keeps keys at distance 1 or 2. Example: keys [color, colour, size] and key colr give
            // distances 1, 2 and 4, so the result is {color, colour}.
            if (temporaryDistance < 3){
                if(temporaryDistance ==  0){
                    // An exact match means the key already exists, so suggestions collected so far
                    // are dropped and an empty set is returned.
                    close_strings.clear();
                    break;
                }else{
                    close_strings.add(ref_key);
                }
            }
        }
        return close_strings;
    }

    /* ----------------------------------------------------------------------------------------------------------- *
     *  $ PRIVATE METHODS                                                                                          *
     * ----------------------------------------------------------------------------------------------------------- */

    /**
     * Calculate the minimum of these three parameters
     */
    private static int minimum(int a, int b, int c) {
        return Math.min(Math.min(a, b), c);
    }

    /**
     * Calculate the Levenshtein distance between 2 strings
     */
    public static int computeLevenshteinDistance(String str1,String str2) {
        // The table has one row per prefix of str1 and one column per prefix of str2, including
        // the empty prefix. Memory grows with the product of the two lengths, and a null argument
        // throws NullPointerException.
        int[][] distance = (int[][]) Array.newInstance(int.class, str1.length() + 1, str2.length() + 1);

        for (int i = 0; i <= str1.length(); i++) {
            distance[i][0] = i;
        }

        for (int j = 1; j <= str2.length(); j++) {
            distance[0][j] = j;
        }

        for (int i = 1; i <= str1.length(); i++) {
            for (int j = 1; j <= str2.length(); j++) {
                // Each cell takes the cheapest of a deletion, an insertion, or a substitution that
                // costs 0 when the characters match. For cat and cut this gives 1.
                distance[i][j] = minimum(
                        distance[i - 1][j] + 1,
                        distance[i][j - 1] + 1,
                        distance[i - 1][j - 1]
                                + ((str1.charAt(i - 1) == str2.charAt(j - 1)) ? 0 : 1));
            }
        }
        return distance[str1.length()][str2.length()];

    }
}
