/*
 * Carries a span of book text across Android process boundaries as a Parcel: two offsets counted
 * over the whole book, a duration, and start and end reader positions. writeToParcel flattens the
 * fields into a fixed sequence of primitives. CREATOR rebuilds an instance through readFromParcel,
 * which must consume that same sequence.
 */
package org.geometerplus.android.fbreader.libraryService;

import android.os.Parcel;
import android.os.Parcelable;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class BookTextPositionQuotaParcelable implements Parcelable {

    public long seconds;//单位：秒
    public int startTextPositionInBook;//相对本书文本
    public int endTextPositionInBook;//相对本书文本
    public ZLTextPosition startZLTextPosition;
    public ZLTextPosition endZLTextPosition;

    public BookTextPositionQuotaParcelable() {

    }

    /**
     * Parcelable Public Method
     */
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startTextPositionInBook);
        dest.writeInt(endTextPositionInBook);
        dest.writeLong(seconds);

        // Both positions must be non-null here. Each one is flattened to three ints (paragraph,
        // element, char) instead of being written as an object.
        dest.writeInt(startZLTextPosition.getParagraphIndex());
        dest.writeInt(startZLTextPosition.getElementIndex());
        dest.writeInt(startZLTextPosition.getCharIndex());
        dest.writeInt(endZLTextPosition.getParagraphIndex());
        dest.writeInt(endZLTextPosition.getElementIndex());
        dest.writeInt(endZLTextPosition.getCharIndex());//这里必须严格按照 读取的顺序 写入
    }

    /**
     * Android looks up this static CREATOR to rebuild instances. It makes an empty object and lets
     * readFromParcel fill every field.
     */
    public static final Parcelable.Creator<BookTextPositionQuotaParcelable> CREATOR =
            new Parcelable.Creator<BookTextPositionQuotaParcelable>() {
                public BookTextPositionQuotaParcelable createFromParcel(Parcel in) {
                    BookTextPositionQuotaParcelable bookTextPositionQuotaParcelable =
                            new BookTextPositionQuotaParcelable();
                    bookTextPositionQuotaParcelable.readFromParcel(in);
                    return bookTextPositionQuotaParcelable;
                }
                public BookTextPositionQuotaParcelable[] newArray(int size) {
                    return new BookTextPositionQuotaParcelable[size];
                }
            };

    /**
     * Reads two ints, a long, then two triples of ints, matching writeToParcel exactly. A single
     * swapped or missing read would shift every field after it.
     */
    private void readFromParcel(Parcel in) {
        startTextPositionInBook = in.readInt();
        endTextPositionInBook = in.readInt();
        seconds = in.readLong();
        int paragraphIndex, elementIndex, charIndex;
        paragraphIndex = in.readInt();elementIndex = in.readInt();charIndex = in.readInt();
        // Positions always come back as ZLTextFixedPosition, whatever concrete type was written,
        // so only the three indices survive the round trip.
        startZLTextPosition = new ZLTextFixedPosition(paragraphIndex, elementIndex, charIndex);
        paragraphIndex = in.readInt();elementIndex = in.readInt();charIndex = in.readInt();
        endZLTextPosition = new ZLTextFixedPosition(paragraphIndex, elementIndex, charIndex);
    }
}
