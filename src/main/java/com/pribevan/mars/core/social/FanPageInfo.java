package com.pribevan.mars.core.social;

/**
 * A fan page as UserCenterFrame names it: each one is a core.socialmedia.LinkItem.
 */
public interface FanPageInfo {
}
