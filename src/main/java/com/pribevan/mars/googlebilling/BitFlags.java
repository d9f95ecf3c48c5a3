/*
 * Holds a set of bit flags in one int. setFlag ORs bits in, clearFlag masks them out, and hasFlag
 * is true when any bit of its argument is set.
 */
package com.pribevan.mars.googlebilling;

public class BitFlags {
    private int flags = 0;

    public BitFlags() {
    }

    public int getFlags() {
        return flags;
    }

    public void clearFlag(int flag) {
        if (!hasFlag(flag)) {
            return;
        }
        flags &= ~flag;
    }

    public boolean hasFlag(int flag) {
        return (flag & flags) != 0;
    }

    public void setFlag(int flag) {
        if (hasFlag(flag)) {
            return;
        }
        flags |= flag;
    }
}
