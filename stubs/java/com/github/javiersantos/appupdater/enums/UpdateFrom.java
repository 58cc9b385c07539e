// Stand-in for AppUpdater's UpdateFrom (com.github.javiersantos:AppUpdater, not served to this build): where a
// newer version would be looked up.
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY
}
