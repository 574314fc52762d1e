package com.sylanix.apps.tamil.reader.data;

public class BMLImg extends BMLTag {

    public BMLImg(String value) {
        super(value);
    }

    /**
     * The constructor does not set this, so it stays null until the setter is called.
     */
    private String copyRightReference;

    public String getCopyRightReference() {
        return copyRightReference;
    }

    public void setCopyRightReference(String copyRightReference) {
        this.copyRightReference = copyRightReference;
    }
}
