/*
 * Reports whether a string has more than two characters that differ from its most frequent
 * character.
 */
package com.net.http;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RepeatChecker {

    public static boolean  hasMostlyRepeatedChars(String str) {
        try {
            if(str== null|| "".equals(str))
                return false;
            char[] charArray = str.toCharArray();

            // The original first character is seeded with 0 before sorting. If it sorts first, the
            // loop counts it up from 0. Otherwise its count is reset to 1 when its run is reached,
            // so each character ends with its true frequency.
            char curr = charArray[0];
            // Sorting puts equal characters next to each other, so each run starts with a count of
            // 1 and grows while the character repeats.
            Arrays.sort(charArray);
            Map<Character, Integer> map = new HashMap<Character, Integer>();
            map.put(curr, 0);
            for(int i=0; i<charArray.length ; i++){
                if(curr==charArray[i]){
                    int n = map.get(curr)+1;
                    map.put(curr, n);
                }else{
                    map.put(charArray[i], 1);
                }
                curr = charArray[i];
            }
            int maxCount = 0;
            for (Character character : map.keySet()) {
                int count = map.get(character );
                if(count > maxCount)
                    maxCount = count;
            }
            // For example, "aaaab" gives 5 - 4 = 1 and returns false, while "aabcd" gives 5 - 2 =
            // 3 and returns true. Null or empty input returns false.
            return charArray.length-maxCount>2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
