/*
 * A BMLPara subtype with no added state, so anything that accepts a BMLPara also accepts it.
 */
package com.sylanix.apps.tamil.reader.data;

public class BMLParaNewLine extends BMLPara {


    public BMLParaNewLine(String value) {
        super(value);
    }
}
