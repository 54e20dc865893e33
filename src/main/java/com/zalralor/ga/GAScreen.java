package com.zalralor.ga;

/**
 * A screen name that analytics hits are reported under.
 */
public class GAScreen {

    private final String name;

    public GAScreen(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
