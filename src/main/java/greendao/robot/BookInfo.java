/*
 * Carries one BOOK_INFO record: a text bookId_server key plus a numeric bookId, a paragraph count,
 * a text count and a version. Every field except the key is a primitive.
 */
package greendao.robot;

/**
 * The fields are public as well as having getters and setters, so callers may change them either
 * way. BookInfoDao reads them through the getters and fills them through the constructor or the
 * setters.
 */
public class BookInfo {
    public String bookId_server;
    public long bookId;
    public int paragraphsNumber;
    public long textsNumber;
    public long version;

    public BookInfo(String bookId_server, long bookId, int paragraphsNumber,
            long textsNumber, long version) {
        this.bookId_server = bookId_server;
        this.bookId = bookId;
        this.paragraphsNumber = paragraphsNumber;
        this.textsNumber = textsNumber;
        this.version = version;
    }

    /**
     * Leaves the numbers at 0 and the key null, so the object cannot be inserted until
     * bookId_server is set.
     */
    public BookInfo() {
    }

    public String getBookId_server() {
        return this.bookId_server;
    }

    public void setBookId_server(String bookId_server) {
        this.bookId_server = bookId_server;
    }

    public long getBookId() {
        return this.bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public int getParagraphsNumber() {
        return this.paragraphsNumber;
    }

    public void setParagraphsNumber(int paragraphsNumber) {
        this.paragraphsNumber = paragraphsNumber;
    }

    public long getTextsNumber() {
        return this.textsNumber;
    }

    public void setTextsNumber(long textsNumber) {
        this.textsNumber = textsNumber;
    }

    public long getVersion() {
        return this.version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    
}
