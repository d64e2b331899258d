/*
 * Read-only Gson model of one recommended match; every field maps from the JSON key of the same
 * name and only getters are exposed.
 */
package com.galretra.sixcompetition.home.bean;

/**
 * One recommended match (match/recommend). status: 0 not started, 1 in progress, 2 finished;
 * sports_match_score is "host,guest"; game_start_time is "yyyy-MM-dd HH:mm:ss".
 */
public class RecommendMatchBean {
    /**
     * MatchDetailActivity matches matches by comparing an smid as decimal text against its smid
     * extra.
     */
    private int smid;
    private int game_type_id;
    private String game_name;
    private String icon;
    private String host_team_name;
    private String host_team_logo;
    private String guest_team_name;
    private String guest_team_logo;
    /**
     * A primitive, so a missing status key reads as 0, the not-started value.
     */
    private int status;
    private String game_start_time;
    /**
     * Split on the comma for the two sides, e.g. "2,1" means host 2 and guest 1.
     */
    private String sports_match_score;

    public int getSmid() {
        return smid;
    }

    public int getGame_type_id() {
        return game_type_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getIcon() {
        return icon;
    }

    public String getHost_team_name() {
        return host_team_name;
    }

    public String getHost_team_logo() {
        return host_team_logo;
    }

    public String getGuest_team_name() {
        return guest_team_name;
    }

    public String getGuest_team_logo() {
        return guest_team_logo;
    }

    public int getStatus() {
        return status;
    }

    public String getGame_start_time() {
        return game_start_time;
    }

    public String getSports_match_score() {
        return sports_match_score;
    }
}
