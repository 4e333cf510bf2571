/*
 * Pairs an Android key code with its display label; with no setters both stay as constructed, and
 * FunctionKeyPad reads them for injection and cell text.
 */
package com.honeywell.enterprisebrowser;

/**
 *  This class contains the logic to initalize an object which represents a single key of the keyboard
 *
 */
class KeyEntry {
    private int keyCode;
    private String label;

    public KeyEntry(int keyCode, String label) {
        this.keyCode = keyCode;
        this.label = label;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public String getLabel() {
        return label;
    }

}
