/*
 * Plain holder for one prediction record, with a getter and setter per field and no logic.
 * MyGuessAdapter reads it to build a row. The round controls whether a round number appears, the
 * status strings pick the result wording, and total_amount with bet_odds produce the expected
 * payout. Status values are strings compared against "0" and "1".
 */
package com.galretra.sixcompetition.mine.bean;

public class MyGuessBean {

    private int id;
    private int smpid;
    private String game_id;
    private int play_id;
    /**
     * Zero makes the adapter leave the round out of the prediction text; a nonzero value goes to
     * DateUtils.formatRound.
     */
    private int round;
    /**
     * Kept as text; the adapter passes it unparsed to CountPriceUtils and prints it after 已下注:.
     */
    private String total_amount; //已下注钻石数
    /**
     * Read only when distribute_status is not "0"; values other than "0" and "1" produce no result
     * text.
     */
    private String winnings_status; //竞猜成功标志：1竞猜成功  0失败
    private String winnings_bonus; // 奖金
    /**
     * "0" marks the record unsettled; it must be non-null because equals is called on it directly.
     */
    private String distribute_status;
    /**
     * Raw timestamp string that DateUtils formats as a short date and in a two-line form.
     */
    private String create_time;
    /**
     * Multiplied by total_amount and divided by 1000 to get the expected payout.
     */
    private String bet_odds;// 玩法赔率
    private String bet_match_name;//赛事名称
    private String bet_team_name;
    private String bet_play_name;
    /**
     * Null makes the adapter show the default icon.
     */
    private String icon;
    private String host_team_name;
    private String guest_team_name;
    /**
     * "1" turns a winning record's text into a refund message; it is only read for winners.
     */
    private String action_type;

    public String getAction_type() {
        return action_type;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    public String getWinnings_status() {
        return winnings_status;
    }

    public void setWinnings_status(String winnings_status) {
        this.winnings_status = winnings_status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSmpid() {
        return smpid;
    }

    public void setSmpid(int smpid) {
        this.smpid = smpid;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public int getPlay_id() {
        return play_id;
    }

    public void setPlay_id(int play_id) {
        this.play_id = play_id;
    }

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getDistribute_status() {
        return distribute_status;
    }

    public void setDistribute_status(String distribute_status) {
        this.distribute_status = distribute_status;
    }

    public String getWinnings_bonus() {
        return winnings_bonus;
    }

    public void setWinnings_bonus(String winnings_bonus) {
        this.winnings_bonus = winnings_bonus;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getBet_odds() {
        return bet_odds;
    }

    public void setBet_odds(String bet_odds) {
        this.bet_odds = bet_odds;
    }

    public String getBet_team_name() {
        return bet_team_name;
    }

    public void setBet_team_name(String bet_team_name) {
        this.bet_team_name = bet_team_name;
    }

    public String getBet_match_name() {
        return bet_match_name;
    }

    public void setBet_match_name(String bet_match_name) {
        this.bet_match_name = bet_match_name;
    }

    public String getBet_play_name() {
        return bet_play_name;
    }

    public void setBet_play_name(String bet_play_name) {
        this.bet_play_name = bet_play_name;
    }
}
