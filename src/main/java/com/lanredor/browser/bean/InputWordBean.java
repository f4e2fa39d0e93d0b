package com.lanredor.browser.bean;

/**
 * A word typed on the search page, as the page reads it from the INPUT_WORD table.
 */
public class InputWordBean {

    private int mIndex;
    private String mContent;
    private String mInputWord;

    public int getmIndex() {
        return mIndex;
    }

    public void setmIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public String getmInputWord() {
        return mInputWord;
    }

    public void setmInputWord(String mInputWord) {
        this.mInputWord = mInputWord;
    }
}
