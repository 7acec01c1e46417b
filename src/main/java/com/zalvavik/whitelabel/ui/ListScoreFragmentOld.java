package com.zalvavik.whitelabel.ui;

/**
 * The old one-row leaderboard (OldScoreAdapter), replaced by {@link ListScoreFragment}; OldScoreAdapter still reads
 * its user/team toggle.
 */
public class ListScoreFragmentOld {
    public static boolean filterByTeam;
}
