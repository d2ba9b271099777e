/*
 * Maps a topic to one of three int codes: 100003 for an external_link type, 100002 when the
 * company differs from the fixed compared value, and 100001 otherwise.
 */
package utils;

import android.text.TextUtils;

import com.ixletia.bean.Topic;

public class TopicTypes{
     public static int getTopicType(Topic topic){
         int type=100001;
         try {
             if (topic != null) {
                 if (!TextUtils.isEmpty(topic.type) && topic.type.equals("external_link")) {
                     type = 100003;
                 } else if (!topic.company.equals("rmcbs")) {
                     type = 100002;
                 }
             }
             return type;
         } catch (Exception e) {
             e.printStackTrace();
         }
         return type;
     }
    public static int getTopicTypeNoNullCheck(Topic topic){
        int type=100001;
        try {
            // A null topic also ends with 100001, through the caught NullPointerException.
            if (!TextUtils.isEmpty(topic.type) && topic.type.equals("external_link")) {
                type = 100003;
            } else if (!topic.company.equals("rmcbs")) {
                type = 100002;
            }
            return type;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }
}
