// Stand-in for com.techatmosphere.expandablenavigation.model.ChildModel (a drawer child row's title).
package com.techatmosphere.expandablenavigation.model;

public class ChildModel {
    private final String title;

    public ChildModel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
