/*
 * Holds type and who codes, both -1 by default; only type has a getter.
 */
package com.miroro.tmobile.Messages;

public class AbstractMessage {
    private int type = -1;
    private int who = -1;

    public int getType() {
        return type;
    }

}
