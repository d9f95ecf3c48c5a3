/*
 * Maps platform and menu type numbers to drawable names, then resolves those names through
 * UjTools, either to a Drawable or to a resource ID of type drawable. getPlatformImage and
 * getPlatformIconResId share getPlatformImageName, so both agree on the name a platform gets. The
 * menu and binding-status lookups build their names locally and go straight to getResourceId. All
 * methods are static and hold no state.
 */
package com.pribevan.mars.core.common.utils.image;

import android.graphics.drawable.Drawable;

import com.pribevan.mars.core.common.utils.UjTools;

public class MarsImageManager {
    public static Drawable getPlatformImage(int platformType, PlatformImageType style) {
        return getDrawable(getPlatformImageName(platformType, style));
    }

    public static int getPlatformIconResId(int platformType, PlatformImageType style) {
        return getResourceId(getPlatformImageName(platformType, style));
    }

    // 依平台編號取得圖示名稱
    public static String getPlatformImageName(int platformType, PlatformImageType style) {
        // Each known platform has two names, chosen by style. Any style other than Circle,
        // including Rectangle or null, gets the plain name. Types 1 and 16 share one pair. For 18
        // the two names differ in more than the prefix: Circle gives
        // msdk_platform_circle_telephone and Rectangle gives msdk_platform_cellphone.
        switch (platformType) {
            case 1:
            case 16:
                return style == PlatformImageType.Circle ? "msdk_platform_circle_facebook" : "msdk_platform_facebook";
            case 21:
                return style == PlatformImageType.Circle ? "msdk_platform_circle_gamecenter" : "msdk_platform_gamecenter";
            case 3:
                return style == PlatformImageType.Circle ? "msdk_platform_circle_google" : "msdk_platform_google";
            case 9:
                return style == PlatformImageType.Circle ? "msdk_platform_circle_guest" : "msdk_platform_guest";
            case 22:
                return style == PlatformImageType.Circle ? "msdk_platform_circle_dmm" : "msdk_platform_dmm";
            case 23:
                return style == PlatformImageType.Circle ? "msdk_platform_circle_apple" : "msdk_platform_apple";
            case 18:
                return style == PlatformImageType.Circle ? "msdk_platform_circle_telephone" : "msdk_platform_cellphone";
            case 6:
                return style == PlatformImageType.Circle ? "msdk_platform_circle_x" : "msdk_platform_x_twitter";
            // An unlisted type returns the empty string whatever the style. The caller passes it
            // on unchanged to getDrawable or getResourceId.
            default:
                return "";
        }
    }

    public static int getMenuIconResId(int menuType) {
        String iconName;
        // Menu types 0 to 13 each have their own icon name. Any other value gets the empty name,
        // which is still passed to getResourceId, so the caller gets whatever that lookup returns
        // for it.
        switch (menuType) {
            case 0:
                iconName = "menu_icon_bind_platform";
                break;
            case 1:
                iconName = "menu_icon_account_manager";
                break;
            case 2:
                iconName = "menu_icon_news";
                break;
            case 3:
                iconName = "menu_icon_fanpage";
                break;
            case 4:
                iconName = "menu_icon_custom_service";
                break;
            case 5:
                iconName = "menu_icon_qa";
                break;
            case 6:
                iconName = "menu_icon_privacy_policy";
                break;
            case 7:
                iconName = "menu_icon_eula";
                break;
            case 8:
                iconName = "menu_icon_change_password";
                break;
            case 9:
                iconName = "menu_icon_switch_account";
                break;
            case 10:
                iconName = "menu_icon_verify_phone";
                break;
            case 11:
                iconName = "menu_icon_verify_email";
                break;
            case 12:
                iconName = "menu_icon_verify_mojoy";
                break;
            case 13:
                iconName = "menu_icon_delete_account";
                break;
            default:
                iconName = "";
                break;
        }
        return getResourceId(iconName);
    }

    public static int getBindingStatusResId(boolean isConnected) {
        // Only two names are possible, so the result depends on nothing but the flag.
        String iconName = isConnected ? "status_icon_is_connect" : "status_icon_is_not_connect";
        return getResourceId(iconName);
    }

    public static Drawable getDrawable(String imageName) {
        return UjTools.GetImageResource(imageName);
    }

    /**
     * The resource type is fixed to drawable, so every name passed here must name a drawable
     * resource.
     */
    public static int getResourceId(String resourceName) {
        return UjTools.GetResourceId("drawable", resourceName);
    }

    /**
     * getPlatformImageName tests only for Circle, so Rectangle selects the plain names like any
     * other non-Circle value.
     */
    public enum PlatformImageType {
        Circle, Rectangle
    }
}
