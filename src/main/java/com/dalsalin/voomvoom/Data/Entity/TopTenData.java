/*
 * A Serializable holder for one ranked entry: position, golds, message and rank are all kept as
 * text, plus a document id and a weekly flag. It does no parsing or checks, so the numeric-looking
 * fields hold whatever strings the caller set.
 */
package com.dalsalin.voomvoom.Data.Entity;

import java.io.Serializable;

public class TopTenData implements Serializable
{
    public static final String KEY = "TOP_TEN_DATA_KEY";
    private String pos;
    private String golds;
    private String message;
    private String rank;
    private String docUId;
    /**
     * Defaults to false, so an entry counts as not weekly until setWeekly(true) is called.
     */
    private boolean isWeekly;

    public String getDocUId() {
        return docUId;
    }

    public void setDocUId(String docUId) {
        this.docUId = docUId;
    }


    public boolean isWeekly() {
        return isWeekly;
    }

    public void setWeekly(boolean weekly) {
        isWeekly = weekly;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getGolds() {
        return golds;
    }

    public void setGolds(String golds) {
        this.golds = golds;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }
}
