package com.example.use.ntaichung.adapter;

/**
 * One search option: its group name (empty when it has none), its name and its guid.
 */
public class SearchOptionItem {
    private String mainName;
    private String name;
    private String guid;

    public SearchOptionItem(String mainName, String name, String guid) {
        this.mainName = mainName;
        this.name = name;
        this.guid = guid;
    }

    public String getMainName() {
        return mainName;
    }

    public String getName() {
        return name;
    }

    public String getGuid() {
        return guid;
    }
}
