/*
 * A paragraph tag with no state of its own; it passes its value to BMLTag.
 */
package com.sylanix.apps.tamil.reader.data;

public class BMLPara extends BMLTag {

    public BMLPara(String value){
        super(value);
    }

}
