/*
 * Holds a public type and a private priority; compareTo casts its argument to PriorityItem, then
 * returns 0.
 */
package com.jalnotra.adfill.obj;

public final class PriorityItem implements Comparable {
    public int type = 0;
    private int priority = 0;

    public PriorityItem() {
        super();
    }

    @Override
    public final int compareTo(Object adItem) {
        PriorityItem item = (PriorityItem) adItem;
        return 0;
    }

}
