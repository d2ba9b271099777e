/*
 * Stores chat messages through greenDAO and answers per-room queries: pages in id order, the page
 * count, the newest message, and an insert-or-update keyed by MessageID. Construction runs
 * updateDB. It drops a ROOM table, and when the CHAT_MESSAGE schema does not mention the DatUrl
 * column it drops and recreates CHAT_MESSAGE, discarding stored messages. The query methods return
 * null or 0 when the DAO or roomId is missing.
 */
package com.ixletia.im.db;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.ixletia.db.BaseDao;

import greendao.robot.ChatMessage;
import greendao.robot.ChatMessageDao;
import greendao.robot.DaoSession;

import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class ChatDBHelper extends BaseDao<ChatMessage, Long, ChatMessageDao> {

	public ChatDBHelper() {
		updateDB();
	}

	@Override
	protected ChatMessageDao assignDao(DaoSession daoSession) {
		return daoSession.getChatMessageDao();
	}

	/**
	 * pagenum is zero-based: pagenum 2 with pagesize 20 skips 40 rows and returns rows 41 to 60 of
	 * the room in ascending Id order. Both arguments must be non-null, since they are unboxed for
	 * the multiplication.
	 */
	public List<ChatMessage> getMsgs(Integer pagenum, Integer pagesize, String roomId) {
		List<ChatMessage> results = null;
		if (mDao != null && roomId != null) {
			Integer offset = pagenum * pagesize;
			QueryBuilder<ChatMessage> query = mDao.queryBuilder().offset(offset).limit(pagesize)
					.where(ChatMessageDao.Properties.RoomID.eq(roomId),
							new WhereCondition[0])
					.orderAsc(new org.greenrobot.greendao.Property[] { ChatMessageDao.Properties.Id });
			Query<ChatMessage> l = query.build();
			// The built query gets the same limit and room id again; parameter 0 is the value of
			// the RoomID condition.
			l.setLimit(pagesize);
			l.setParameter(0, roomId);
			results = l.list();
		}
		return results;
	}

	/**
	 * Ceiling of message count over pagesize. 45 messages with pagesize 20 give 2 + 1 = 3, 40 give
	 * exactly 2, and an empty room gives 0. pagesize must be non-zero, because the remainder by
	 * zero throws ArithmeticException.
	 */
	public Integer getMaxPagenum(Integer pagesize, String roomId) {
		Integer maxpage = 0;
		if (mDao != null && roomId != null) {
			QueryBuilder<ChatMessage> query = mDao.queryBuilder();
			query.where(ChatMessageDao.Properties.RoomID.eq(roomId),
					new WhereCondition[0]);
			long msgcount = query.buildCount().count();
			maxpage = new Integer((int) ((msgcount % pagesize == 0) ? (msgcount / pagesize) : (msgcount / pagesize + 1)));
		}
		return maxpage;
	}

	public ChatMessage getLastMsg(String roomId) {
		ChatMessage msg = null;
		if (mDao != null && roomId != null) {
			QueryBuilder<ChatMessage> query = mDao.queryBuilder()
					.where(ChatMessageDao.Properties.RoomID.eq(roomId),
							new WhereCondition[0])
					.orderDesc(new org.greenrobot.greendao.Property[] { ChatMessageDao.Properties.Id });
			// The whole room is loaded in descending Id order and only the first element is kept,
			// so the message with the highest Id is returned. An empty room gives null.
			List<ChatMessage> list = query.build().list();
			if (list != null && list.size() > 0) {
				msg = list.get(0);
			}
		}
		return msg;

	}

	/**
	 * Matches by substring against the table's CREATE statement in sqlite_master, so any
	 * occurrence of columnName in that SQL counts as present. A failing query is logged and
	 * reported as false, which makes updateDB rebuild the table.
	 */
	private boolean checkColumnExists(org.greenrobot.greendao.database.Database db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
                    new String[]{tableName, "%" + columnName + "%"});
            result = null != cursor && cursor.moveToFirst();
        } catch (Exception e) {
            Log.e("chatim","checkColumnExists2..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
	}
	/**
	 * Runs on each construction. The CHAT_MESSAGE rebuild happens whenever checkColumnExists
	 * returns false, including when the table is missing, and it erases every stored message.
	 */
	void updateDB() {
		if(mDao != null && mDao.getDatabase() != null) {

			String sql = "DROP TABLE IF EXISTS \"" + "ROOM" + "\"";
			mDao.getDatabase().execSQL(sql);


			if(!checkColumnExists(mDao.getDatabase(), "CHAT_MESSAGE", ChatMessageDao.Properties.DatUrl.columnName)) {
				Log.d("chatim","删除聊天数据库");
			    ChatMessageDao.dropTable(mDao.getDatabase(), true);
				ChatMessageDao.createTable(mDao.getDatabase(), true);
			}
		}
	}

	/**
	 * Ignores messages without a MessageID or RoomID. When a row with the same MessageID exists,
	 * its Id is copied into msg so that update rewrites that row instead of adding one. Empty
	 * incoming content keeps the stored content, and if both are empty the content becomes an
	 * empty string. Otherwise msg is inserted as a new row.
	 */
	public void addMsg(ChatMessage msg) {
		if (mDao != null && msg != null && msg.getMessageID() != null && msg.getRoomID() != null) {

			QueryBuilder<ChatMessage> query = mDao.queryBuilder()
					.where(ChatMessageDao.Properties.MessageID.eq(msg.getMessageID()),
							new WhereCondition[0]);
			List<ChatMessage> list = query.build().list();
			if (list != null && list.size() > 0) {
				ChatMessage m = list.get(0);
				msg.setId(m.getId());
				if(TextUtils.isEmpty(msg.getContent())) {
					if(TextUtils.isEmpty(m.getContent())) {
						msg.setContent("");
					} else {
						msg.setContent(m.getContent());
					}
				}
				update(msg);
			} else {
				insert(msg);
			}

		}
	}

}
