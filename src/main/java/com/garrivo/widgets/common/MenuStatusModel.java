package com.garrivo.widgets.common;

/** One step of a three-state menu: state 1 done, 2 current, 3 to do. */
public class MenuStatusModel {

    private String content;
    private int state;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
