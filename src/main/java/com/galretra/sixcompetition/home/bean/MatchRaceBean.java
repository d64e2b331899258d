/*
 * Carries one date and the list of match entries scheduled under it, as plain fields with getters
 * and setters and no other logic. The nested ScheduleListBean holds each entry's teams, scores,
 * round numbers and identifiers. Nothing here checks or converts a value, so whatever a setter
 * receives is exactly what the matching getter returns.
 */
package com.galretra.sixcompetition.home.bean;

import java.util.ArrayList;

/**
 * Outer record pairing a date string with its list of entries; both stay null until their setters
 * run.
 */
public class MatchRaceBean{
    private String date;
    /**
     * Typed as the concrete ArrayList, so any code assigning it must supply an ArrayList, not just
     * any List.
     */
    private ArrayList<ScheduleListBean> schedule_list;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing through the result changes
     * this bean's contents.
     */
    public ArrayList<ScheduleListBean> getSchedule_list() {
        return schedule_list;
    }

    public void setSchedule_list(ArrayList<ScheduleListBean> schedule_list) {
        this.schedule_list = schedule_list;
    }

    /**
     * Static nested, so an entry can be created without an outer MatchRaceBean instance. Every int
     * field reads 0 and every String field reads null until set, so a real 0 cannot be told apart
     * from an unset value.
     */
    public static class ScheduleListBean {

        private String day;
        /**
         * day : string
         * week : 0
         * host_team_name : string
         * guest_team_name : string
         * host_team_logo : string
         * guest_team_logo : string
         * score : string
         * status : 0
         * link : string
         */

        private int week;
        /**
         * Names and logos come in host/guest pairs, and each value is set on its own, so nothing
         * keeps a pair consistent.
         */
        private String host_team_name;
        private String guest_team_name;
        private String host_team_logo;
        private String guest_team_logo;
        /**
         * The score is free text, while host_curr_score and guest_curr_score hold numbers; no code
         * links them, so updating one leaves the others unchanged.
         */
        private String score;
        private int status;
        private String link;

        private int play_id;
        private String play_name;
        /**
         * round and round_total are independent ints; nothing checks that round stays within
         * round_total.
         */
        private int round;
        private int round_total;
        private int play_type;
        private int game_type_id;
        private String game_type_name;
        private String season_match_name;
        private int smid;

        private int smpid;
        private int prize_status;
        private int host_curr_score;
        private int guest_curr_score;

        public String getSports_match_score() {
            return sports_match_score;
        }

        public void setSports_match_score(String sports_match_score) {
            this.sports_match_score = sports_match_score;
        }

        /**
         * Declared after its accessors; a method body may use a field declared later in the class,
         * so this position has no effect.
         */
        private String sports_match_score;

        public int getHost_curr_score() {
            return host_curr_score;
        }

        public void setHost_curr_score(int host_curr_score) {
            this.host_curr_score = host_curr_score;
        }

        public int getGuest_curr_score() {
            return guest_curr_score;
        }

        public void setGuest_curr_score(int guest_curr_score) {
            this.guest_curr_score = guest_curr_score;
        }

        public int getPrize_status() {
            return prize_status;
        }

        public void setPrize_status(int prize_status) {
            this.prize_status = prize_status;
        }

        public int getSmpid() {
            return smpid;
        }

        public void setSmpid(int smpid) {
            this.smpid = smpid;
        }

        public int getGame_type_id() {
            return game_type_id;
        }

        public void setGame_type_id(int game_type_id) {
            this.game_type_id = game_type_id;
        }

        public String getGame_type_name() {
            return game_type_name;
        }

        public void setGame_type_name(String game_type_name) {
            this.game_type_name = game_type_name;
        }

        public String getSeason_match_name() {
            return season_match_name;
        }

        public void setSeason_match_name(String season_match_name) {
            this.season_match_name = season_match_name;
        }

        public int getSmid() {
            return smid;
        }

        public void setSmid(int smid) {
            this.smid = smid;
        }

        private int host_team_id;
        private int guest_team_id;
        /**
         * The start time is held as a string, so any ordering a caller does on it is by text
         * unless it is parsed first.
         */
        private String game_start_time;
        private String game_name;

        public String getGame_name() {
            return game_name;
        }

        public void setGame_name(String game_name) {
            this.game_name = game_name;
        }


        public int getHost_team_id() {
            return host_team_id;
        }

        public void setHost_team_id(int host_team_id) {
            this.host_team_id = host_team_id;
        }

        public int getGuest_team_id() {
            return guest_team_id;
        }

        public void setGuest_team_id(int guest_team_id) {
            this.guest_team_id = guest_team_id;
        }

        public String getGame_start_time() {
            return game_start_time;
        }

        public void setGame_start_time(String game_start_time) {
            this.game_start_time = game_start_time;
        }

        public int getPlay_id() {
            return play_id;
        }

        public void setPlay_id(int play_id) {
            this.play_id = play_id;
        }

        public String getPlay_name() {
            return play_name;
        }

        public void setPlay_name(String play_name) {
            this.play_name = play_name;
        }

        public int getRound() {
            return round;
        }

        public void setRound(int round) {
            this.round = round;
        }

        public int getRound_total() {
            return round_total;
        }

        public void setRound_total(int round_total) {
            this.round_total = round_total;
        }

        public int getPlay_type() {
            return play_type;
        }

        public void setPlay_type(int play_type) {
            this.play_type = play_type;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        /**
         * Returns 0 when the week was never set, the same value the sample in the field comment
         * shows.
         */
        public int getWeek() {
            return week;
        }

        public void setWeek(int week) {
            this.week = week;
        }

        public String getHost_team_name() {
            return host_team_name;
        }

        public void setHost_team_name(String host_team_name) {
            this.host_team_name = host_team_name;
        }

        public String getGuest_team_name() {
            return guest_team_name;
        }

        public void setGuest_team_name(String guest_team_name) {
            this.guest_team_name = guest_team_name;
        }

        public String getHost_team_logo() {
            return host_team_logo;
        }

        public void setHost_team_logo(String host_team_logo) {
            this.host_team_logo = host_team_logo;
        }

        public String getGuest_team_logo() {
            return guest_team_logo;
        }

        public void setGuest_team_logo(String guest_team_logo) {
            this.guest_team_logo = guest_team_logo;
        }

        public String getScore() {
            return score;
        }

        /**
         * Stores the reference as given; null or an empty string is accepted without any check.
         */
        public void setScore(String score) {
            this.score = score;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
