/*
 * Pairs a script string with a COMMAND_TYPE and carries both in public mutable fields.
 */
package com.sylanix.apps.tamil.reader.data;

public class CommandVO {

    /**
     * Every value except NEW_LINE matches a tag name in ReaderConstants.
     */
    public enum COMMAND_TYPE {
        CHAPTER_TITLE,
        CHAPTER_PAGE_HEADING,
        CHAPTER_DESC,
        PARAGRAPH,
        HEADER1,
        HEADER2,
        HEADER3,
        IMAGE,
        IMAGE_CR,
        NEW_LINE
    }

    public String script;
    public COMMAND_TYPE commandType;

    public CommandVO(String script, COMMAND_TYPE commandType) {
        this.script = script;
        this.commandType = commandType;
    }
}
