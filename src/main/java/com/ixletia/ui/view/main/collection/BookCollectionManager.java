/*
 * Holds one shared BookCollectionShadow, created with the manager on the first getInstance call;
 * release drops the instance so the next call builds a new one.
 */
package com.ixletia.ui.view.main.collection;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;

public class BookCollectionManager {

    private static BookCollectionManager instance;

    public BookCollectionShadow bookCollection;
    
    private BookCollectionManager() {
        this.bookCollection = new BookCollectionShadow();
    }
    
    public static synchronized BookCollectionManager getInstance() {
        if (instance == null) {
            instance = new BookCollectionManager();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
