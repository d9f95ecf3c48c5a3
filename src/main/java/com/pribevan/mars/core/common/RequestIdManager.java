/*
 * Hands out int request ids counting up from 1. Ids still marked in use are skipped, and the
 * counter wraps to 1 past 2000000000. release frees an id for reuse.
 */
package com.pribevan.mars.core.common;

import java.util.HashMap;
import java.util.Map;

public class RequestIdManager
{
    public static RequestIdManager instance = null;
    private int lastId = 0;
    private Map<Integer, Boolean> usedIds = new HashMap();

    public static RequestIdManager getInstance() {
        if (instance == null) {
            instance = new RequestIdManager();
        }
        return instance;
    }

    public int nextId() {
        allocate();
        return this.lastId;
    }

    public void release(int id) {
        this.usedIds.remove(id);
    }

    // Advances to the next unused id, wrapping around after 2000000000
    public void allocate() {
        this.lastId += 1;

        if (this.lastId > 2000000000) {
            this.lastId = 1;
        }

        // Probes forward until it finds a free id. For example, lastId 5 with 5 and 6 in use
        // yields 7.
        while (this.usedIds.containsKey(this.lastId))
        {
            this.lastId += 1;

            if (this.lastId > 2000000000)
            {
                this.lastId = 1;

                continue;
            }
        }

        this.usedIds.put(this.lastId, Boolean.valueOf(true));
    }
}
