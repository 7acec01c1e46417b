package com.zalvavik.whitelabel.ui;

// SKELETON: compiles only; its issue writes the real class.
public class ListScoreFragmentOld {
    public static boolean filterByTeam;
}
