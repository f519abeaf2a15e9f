package com.hp.HPPOSManager;

/**
 * Two strings held together: first is a point of sale's code, second its name, which PosAdapter
 * shows. Both stay null until set.
 */
public class TextPair {
    private String first;
    private String second;

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
