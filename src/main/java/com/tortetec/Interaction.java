package com.tortetec;

/**
 * What a tab tells MainActivity: type 1 carries the recording state, types 2 and 3 a label or
 * value that the drawer shows.
 */
public class Interaction {
    private int type;
    private boolean running;
    private String relotion;

    public Interaction(int type, boolean running) {
        this.type = type;
        this.running = running;
    }

    public Interaction(int type, String relotion) {
        this.type = type;
        this.relotion = relotion;
    }

    public int getType() {
        return type;
    }

    public boolean isRunning() {
        return running;
    }

    public String getRelotion() {
        return relotion;
    }
}
