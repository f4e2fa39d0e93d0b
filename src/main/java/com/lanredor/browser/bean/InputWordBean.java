/*
 * Holds one typed word, its index and the content it opened; the setters fill it from a row.
 */
package com.lanredor.browser.bean;

/**
 * A word typed on the search page, as the page reads it from the INPUT_WORD table.
 */
public class InputWordBean {

    private int mIndex;
    private String mContent;
    private String mInputWord;

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getInputWord() {
        return mInputWord;
    }

    public void setInputWord(String inputWord) {
        this.mInputWord = inputWord;
    }
}
