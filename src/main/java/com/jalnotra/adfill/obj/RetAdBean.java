package com.jalnotra.adfill.obj;

import java.io.Serializable;

/**
 * The server's answer around the ad: whether reports carry the ad's log link (sgt) and its
 * monitor link (agt).
 */
public final class RetAdBean implements Serializable {

    /**
     * Filled from the answer keys "sgt" and "agt"; 0 when a key is absent.
     */
    private int sgt = 0;
    private int agt = 0;

    public final int getServerAgent() {
        return sgt;
    }

    public final int getAgt() {
        return agt;
    }
}
