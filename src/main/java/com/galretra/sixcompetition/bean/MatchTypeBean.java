/*
 * Gson fills the fields by their names, so renaming one breaks parsing of that key unless a
 * serialized name is added.
 */
package com.galretra.sixcompetition.bean;

/**
 * One game type (game/menu), shown as a title in the type indicators.
 */
public class MatchTypeBean {
    private int id;
    private String game_name;

    public int getId() {
        return id;
    }

    public String getGame_name() {
        return game_name;
    }
}
