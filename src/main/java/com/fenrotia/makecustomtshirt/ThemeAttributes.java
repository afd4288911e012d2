/*
 * Holds fourteen integer identifiers in one public static array, the class's only member.
 */
package com.fenrotia.makecustomtshirt;

public final class ThemeAttributes {
    public static final int[] attributeIds = { 2130968625, 2130968662, 2130968664, 2130968665, 2130968680, 2130968807, 2130968825, 2130968929, 2130969116, 2130969288, 2130969474, 2130969477, 2130969483, 2130969625 };
}
