package com.honeywell.enterprisebrowser;

class PortalItem {
    private String title;
    private String id;
    private boolean selected;

    /**
     * The argument order is id, selected, title. Values are fixed once built because the class has
     * no setters.
     */
    public PortalItem(String id, boolean selected, String title) {
        this.id = id;
        this.title = title;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

}
