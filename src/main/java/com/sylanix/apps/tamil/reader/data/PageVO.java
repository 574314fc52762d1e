/*
 * Holds one page's commands in the order addCommand was called, starting from an empty list;
 * getCommands returns that same list, so changes made through it change the page.
 */
package com.sylanix.apps.tamil.reader.data;

import java.util.ArrayList;
import java.util.List;

public class PageVO {

    private List<CommandVO> commands = new ArrayList<CommandVO>();

    public void addCommand(CommandVO command) {
        commands.add(command);
    }

    public List<CommandVO> getCommands() {
        return commands;
    }

}
