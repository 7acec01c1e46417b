package com.zalvavik.whitelabel.ui;

// SKELETON: compiles only; its issue writes the real class.
public class ListTeamScoreFragment extends ListScoreFragment {
    public ListTeamScoreFragment withTeamId(String teamId) {
        return this;
    }
}
