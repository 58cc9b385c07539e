// Stand-in for AppUpdater's Display (com.github.javiersantos:AppUpdater, not served to this build): how the
// update checker's answer is shown.
package com.github.javiersantos.appupdater.enums;

public enum Display {
    DIALOG
}
