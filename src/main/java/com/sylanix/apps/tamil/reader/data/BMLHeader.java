/*
 * A header tag with no state of its own; it passes its value to BMLTag.
 */
package com.sylanix.apps.tamil.reader.data;

public class BMLHeader extends BMLTag {

    public BMLHeader(String value){
        super(value);
    }

}
