/*
 * A pair of a row index and an image offset within that row. It is used as a ringtone's identity
 * and compared by value.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

public class IndexPair {
    /**
     * -1 by default, so a pair made with the no-argument constructor matches no row.
     */
    public int index = -1;
    public int offset = 0;

    public IndexPair() {
    }

    public IndexPair(int index, int offset) {
        this.index = index;
        this.offset = offset;
    }

    public void copyFrom(IndexPair source) {
        this.index = source.index;
        this.offset = source.offset;
    }

    @Override
    public boolean equals(Object item) {
        // Two pairs are equal when both index and offset match, which is what List.contains relies
        // on in the gallery.
        return ((this == item) || ((this.index == ((IndexPair) item).index) && (this.offset == ((IndexPair) item).offset)));
    }
}
