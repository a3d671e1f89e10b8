/*
 * Serializable holder for one log title string, set at construction and replaceable through the
 * setter.
 */
package com.dalsalin.voomvoom.Model;

import java.io.Serializable;

public class Log implements Serializable {

    private String log_title;

    public Log(String log_title) {
        this.log_title = log_title;

    }

    public String getLog_title() {
        return log_title;
    }

    public void setLog_title(String log_title) {
        this.log_title = log_title;
    }
}
