/*
 * Robolectric tests of bean logic, with each bean parsed by the app's shared Gson so its fields
 * are filled as from a real response. The tests cover how GroupEventUpdate replaces and removes
 * events by id, and how BookChapter equality follows the number. They also cover member lookup in
 * PartyGroup, how Meeting writes a Person, when an audio task covers all parts, and when
 * RecommendTabBean reports success.
 */
package com.ixletia.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.ixletia.base.network.VolleyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bean methods that compute what the screens show, on beans filled from JSON as the app does. */
@RunWith(RobolectricTestRunner.class)
public class BeanRulesTest {

    private static <T> T json(String json, Class<T> type) {
        return VolleyManager.sGson.fromJson(json, type);
    }

    @Test
    public void eventsAreTheSameByIdAndChaptersByNumber() {
        GroupEventUpdate update = new GroupEventUpdate();
        // A second event with the same id replaces the first: one entry remains, and it is the
        // later object.
        GroupEvent edited = json("{\"id\":\"e1\",\"content\":\"new\"}", GroupEvent.class);
        update.addUpdateEvent(json("{\"id\":\"e1\",\"content\":\"old\"}", GroupEvent.class));
        update.addUpdateEvent(edited);
        assertEquals(1, update.getUpdateEvent().size());
        assertSame(edited, update.getUpdateEvent().get(0));
        // A remove carrying only the id drops the stored update, so the match needs nothing but
        // the id.
        update.addRemoveEvent(json("{\"id\":\"e1\"}", GroupEvent.class));
        assertTrue(update.getUpdateEvent().isEmpty());
        // SyncManager keeps a task book's chapters in a set
        List<BookChapter> chapters = VolleyManager.sGson.fromJson("[{\"number\":\"1\"},{\"number\":\"2\"},{\"number\":\"1\"}]",
                new TypeToken<List<BookChapter>>() {}.getType());
        HashSet<BookChapter> set = new HashSet<>(chapters);
        // The two chapters numbered "1" collapse into one, and a freshly parsed chapter with
        // number "2" is found, so equals and hashCode follow number.
        assertEquals(2, set.size());
        assertTrue(set.contains(json("{\"number\":\"2\"}", BookChapter.class)));
    }

    @Test
    public void partyGroupFindsMemberByUid() {
        PartyGroup group = json("{\"members\":[{\"uid\":\"u1\",\"name\":\"A\"},{\"uid\":\"u2\",\"name\":\"B\"}]}", PartyGroup.class);
        assertEquals("B", group.getUser("u2").getName());
        // An unknown uid and a group with no members list both give null rather than throwing.
        assertNull(group.getUser("u3"));
        assertNull(json("{}", PartyGroup.class).getUser("u1"));
    }

    @Test
    public void meetingRequestSendsPersonAsUidNameAvatar() throws Exception {
        Person host = json("{\"uid\":\"u1\",\"name\":\"王芳\",\"avatar\":\"a.png\"}", Person.class);
        Meeting meeting = new Meeting();
        meeting.setHost(new ArrayList<>(Collections.singletonList(host)));
        JSONObject sent = Meeting.setGroupVoteObject(meeting).getJSONArray("host").getJSONObject(0);
        // The exact string pins both the keys and their order: uid, name, avatar.
        assertEquals("{\"uid\":\"u1\",\"name\":\"王芳\",\"avatar\":\"a.png\"}", sent.toString());
    }

    @Test
    public void audioTaskCoversAllPartsWhenNoneChosenOrAsManyAsTheColumnHas() {
        // Parts that are null, empty, or as many as count mean all parts. Fewer parts, a null
        // count, or parts that don't parse do not.
        assertTrue(audio(null, "3").isAllParts());
        assertTrue(audio("[]", "3").isAllParts());
        assertTrue(audio("[1,2,3]", "3").isAllParts());
        assertFalse(audio("[1]", "3").isAllParts());
        assertFalse(audio("[1]", null).isAllParts());
        assertFalse(audio("[1", "3").isAllParts());
    }

    private static StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean audio(String parts, String count) {
        StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean audio = new StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean();
        audio.setParts(parts);
        audio.setCount(count);
        return audio;
    }

    @Test
    public void recommendTabsSucceedOnlyWithCodeZero() {
        assertTrue(json("{\"code\":0}", RecommendTabBean.class).isSuccess());
        assertFalse(json("{\"code\":1}", RecommendTabBean.class).isSuccess());
        // A missing code counts as failure, like any code other than 0.
        assertFalse(json("{\"message\":\"\"}", RecommendTabBean.class).isSuccess());
    }
}
