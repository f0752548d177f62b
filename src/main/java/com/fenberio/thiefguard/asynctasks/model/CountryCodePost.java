package com.fenberio.thiefguard.asynctasks.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CountryCodePost {
    @SerializedName("response")
    private String response;

    @SerializedName("data")
    private ArrayList<CountryCodeResult> countryCodeResultArrayList;

    public String getResponse() {
        return response;
    }

    public ArrayList<CountryCodeResult> getCountryCodeResultArrayList() {
        return countryCodeResultArrayList;
    }
}
