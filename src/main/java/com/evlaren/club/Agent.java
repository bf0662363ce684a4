/*
 * Maps one agent's backend JSON onto plain getters, with one object per agent. createAgentList is
 * the page-level entry point: it builds a batch and, as a side effect, feeds the shared Globals
 * list. Only the blocked and favorite flags can change after construction, through their setters,
 * so a screen can update a cached agent in place.
 */
package com.evlaren.club;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Agent record as the backend sends it; every field is kept as a string.
 */
public class Agent {
    private String id, name, age, code, photo, photo1, photo2, photo3, photo4, description,
            onlineStatus, blocked, favorite;

    /**
     * Each key is read with optString, so a missing key yields an empty string instead of an
     * exception, and a numeric value arrives as its text. Keys match case-sensitively, so "Id" is
     * not "id".
     */
    public Agent(JSONObject json) {
        id = json.optString("Id");
        name = json.optString("Name");
        age = json.optString("Age");
        code = json.optString("Code");
        photo = json.optString("Photo");
        photo1 = json.optString("Photo1");
        photo2 = json.optString("Photo2");
        photo3 = json.optString("Photo3");
        photo4 = json.optString("Photo4");
        description = json.optString("Description");
        onlineStatus = json.optString("OnlineStatus");
        blocked = json.optString("Blocked");
        favorite = json.optString("Favorite");
    }

    /**
     * Parses each agent of the page, appends it to Globals.globalAgentList and returns the new ones.
     */
    public static ArrayList<Agent> createAgentList(JSONArray jsonArray) throws JSONException {
        ArrayList<Agent> agents = new ArrayList<>();
        // getJSONObject throws if an element is not an object; that exception leaves before the
        // addAll below, so nothing from a failing page reaches the global list.
        for (int i = 0; i < jsonArray.length(); i++) {
            agents.add(new Agent(jsonArray.getJSONObject(i)));
        }
        // The global list only grows: parsing the same page twice adds its agents twice, because
        // no ids are compared.
        Globals.globalAgentList.addAll(agents);
        return agents;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getAge() { return age; }
    public String getCode() { return code; }
    public String getPhoto() { return photo; }
    public String getPhoto1() { return photo1; }
    public String getPhoto2() { return photo2; }
    public String getPhoto3() { return photo3; }
    public String getPhoto4() { return photo4; }
    public String getDescription() { return description; }
    public String getOnlineStatus() { return onlineStatus; }
    public String getBlocked() { return blocked; }
    public String getFavorite() { return favorite; }

    public void setBlocked(String blocked) { this.blocked = blocked; }
    public void setFavorite(String favorite) { this.favorite = favorite; }
}
