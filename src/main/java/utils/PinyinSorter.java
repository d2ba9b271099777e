/*
 * Orders user lists by the pinyin of their names. toPinyin turns each name into lowercase pinyin
 * without tones; users whose pinyin starts with a to z get it stored by setPinyinName and are
 * sorted by it, and the rest follow in input order. Both public methods do the same for two user
 * types.
 */
package utils;

import android.text.TextUtils;

import com.ixletia.bean.GroupUser;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinSorter {


    public static ArrayList<User> sortUsersByPinyin(ArrayList<User> users) {
        // A null list gives null; otherwise a new list is returned and the input keeps its order,
        // though users in the letter group get their pinyin name set.
        if (users == null) return null;
        ArrayList<User> letterUsers = new ArrayList<>();
        ArrayList<User> diffUsers = new ArrayList<>();
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                //首先要将汉字转化成拼音（AA不能转，也会被识别为字母），然后通过拼音\汉字和英文的顺序
                String pinyin = PinyinSorter.toPinyin(users.get(i).getName());
                // Users whose pinyin is empty, such as a blank name, are left out of the result.
                if (TextUtils.isEmpty(pinyin)) {
                    continue;
                }
                // Example: Bob gives bob and joins the letter group; 9x gives 9x and goes after
                // it.
                if (pinyin.charAt(0) >= 'a' && pinyin.charAt(0) <= 'z') {
                    users.get(i).setPinyinName(pinyin);
                    letterUsers.add(users.get(i));
                } else {
                    diffUsers.add(users.get(i));
                }
            }
        }
       if (letterUsers.size() > 0) {
           // Plain String comparison, so the space toPinyin puts after each character sorts before
           // any letter; Collections.sort is stable, so equal pinyin keeps input order.
           Collections.sort(letterUsers, new Comparator<User>() {
               @Override
               public int compare(User lhs, User rhs) {
                   return compareUsers(lhs, rhs);
               }

               public int compareUsers(User lhs, User rhs) {
                   return lhs.getPinyinName().compareTo(rhs.getPinyinName());
               }
           });
       }

        letterUsers.addAll(diffUsers);
        return letterUsers;
    }

    public static ArrayList<GroupUser> sortGroupUsersByPinyin(ArrayList<GroupUser> users) {
        if (users == null) return null;
        ArrayList<GroupUser> letterUsers = new ArrayList<>();
        ArrayList<GroupUser> diffUsers = new ArrayList<>();
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                // Same split and sort as sortUsersByPinyin.
                String pinyin = PinyinSorter.toPinyin(users.get(i).getName());
                if (TextUtils.isEmpty(pinyin)) {
                    continue;
                }
                if (pinyin.charAt(0) >= 'a' && pinyin.charAt(0) <= 'z' ) {
                    users.get(i).setPinyinName(pinyin);
                    letterUsers.add(users.get(i));
                } else {
                    diffUsers.add(users.get(i));
                }
            }
        }
        if (letterUsers.size() > 0) {
            Collections.sort(letterUsers, new Comparator<GroupUser>() {
                @Override
                public int compare(GroupUser lhs, GroupUser rhs) {
                    return compareUsers(lhs, rhs);
                }

                public int compareUsers(GroupUser lhs, GroupUser rhs) {
                    return lhs.getPinyinName().compareTo(rhs.getPinyinName());
                }
            });
        }
        letterUsers.addAll(diffUsers);
        return letterUsers;
    }

    //汉字转成拼音
    private static String toPinyin(String str) {
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITH_TONE_MARK);
        defaultFormat.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_U_UNICODE);
        // This later setToneType call replaces the first, so output carries no tone marks.
        defaultFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);

        // A null name throws a NullPointerException here, which is not caught and leaves the sort.
        char[] chars = str.trim().toCharArray();
        StringBuffer sb = new StringBuffer("");
        try {
            for (int i = 0; i < chars.length; i++) {
                // Only characters in U+4E00 to U+9FA5 are converted, each to its first listed
                // reading plus a space, so 王 gives "wang "; other characters are copied and the
                // whole result is lowercased at the end.
                if (Character.toString(chars[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    sb.append(
                            PinyinHelper.toHanyuPinyinStringArray(chars[i],
                                    defaultFormat)[0]).append(" ");
                } else {
                    sb.append(Character.toString(chars[i]));
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {

            e.printStackTrace();
        }
        return sb.toString().toLowerCase();
    }
}
