package com.fenberio.thiefguard.asynctasks.model;

import com.google.gson.annotations.SerializedName;

public class CountryCodeResult {
    @SerializedName("phonecode")
    private String phonecode;

    @SerializedName("nicename")
    private String nicename;

    public String getPhonecode() {
        return phonecode;
    }

    public void setPhonecode(String phonecode) {
        this.phonecode = phonecode;
    }

    public String getNicename() {
        return nicename;
    }

    public void setNicename(String nicename) {
        this.nicename = nicename;
    }
}
