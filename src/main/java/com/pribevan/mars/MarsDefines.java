package com.pribevan.mars;

import com.pribevan.mars.core.common.SdkConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * Which login platforms and menu rows the game enables. The lists come from the SDK config; a
 * config that names none enables the defaults below.
 */
public class MarsDefines {
    private static final int[] DEFAULT_PLATFORMS = {1, 3, 6, 9};
    // The rows each menu screen handles: AccountManagementFrame 8-13, UserCenterFrame 0-7 and 9.
    private static final int[] DEFAULT_MENUS = {8, 9, 10, 11, 12, 13};
    private static final int[] DEFAULT_USER_CENTER_MENUS = {0, 1, 2, 3, 4, 5, 6, 7, 9};
    private static Set<Integer> platforms = toSet(DEFAULT_PLATFORMS);
    private static Set<Integer> menus = toSet(DEFAULT_MENUS);
    private static Set<Integer> userCenterMenus = toSet(DEFAULT_USER_CENTER_MENUS);

    public static void init() {
        SdkConfig config = SdkConfig.getInstance();
        platforms = toSet(config.getIntArray("platforms", DEFAULT_PLATFORMS));
        menus = toSet(config.getIntArray("menus", DEFAULT_MENUS));
        userCenterMenus = toSet(config.getIntArray("userCenterMenus", DEFAULT_USER_CENTER_MENUS));
    }

    public static boolean isPlatformEnabled(int platformId) {
        return platforms.contains(platformId);
    }

    public static boolean isMenuEnabled(int menuType) {
        return menus.contains(menuType);
    }

    public static boolean isUserCenterMenuEnabled(int menuType) {
        return userCenterMenus.contains(menuType);
    }

    private static Set<Integer> toSet(int[] values) {
        Set<Integer> set = new HashSet<Integer>();
        for (int value : values) {
            set.add(value);
        }
        return set;
    }
}
