/*
 * Checks PinyinSorter.sortUsersByPinyin on users that carry only a name. Latin and Chinese names
 * come first in one run ordered by spelling, with Chinese read by pinyin. Names starting with a
 * digit or an underscore follow, here in the order they were given.
 */
package utils;

import static org.junit.Assert.assertEquals;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinyinSorterTest {

    @Test
    public void membersSortByPinyinThenOtherNamesInTheirOrder() {
        ArrayList<User> users = new ArrayList<>();
        for (String name : new String[]{"张伟", "9号", "Bob", "李娜", " ", "陈静", "_x"}) {
            User user = new User();
            user.setName(name);
            users.add(user);
        }
        List<String> names = new ArrayList<>();
        for (User user : PinyinSorter.sortUsersByPinyin(users)) {
            names.add(user.getName());
        }
        // a blank name is left out
        assertEquals(Arrays.asList("Bob", "陈静", "李娜", "张伟", "9号", "_x"), names);
    }
}
