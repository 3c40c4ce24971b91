/*
 * Per-user state: a map of event id to status score, friend ids, a map of other-user id to
 * similarity, a cached status mean where -1 means not yet computed, and category preferences.
 * UsersEvents fills the status map with initStatus then copyStatus, and the similarities with
 * initSimilarity then putSimilarity. The getters hand back the live collections.
 */
package com.synevan.boonobo.logic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class User {
	private int id;
	private List<Integer> friends_id;
	private Map<Integer, Double> user_status;
	private Map<Integer, Double> users_similarity;
	private Double average;
	private List<String> preferences;
	private boolean pref_set;
	
	public User(int id){
		this.id = id;
		this.average = -1.0;
		this.pref_set = false;
		// Starts empty, so havePreference returns false until setPreferences stores a non-empty
		// list.
		this.preferences = new ArrayList<String>(14);
		this.friends_id = new ArrayList<Integer>();
	}

	public int getId(){
		return this.id;
	}
	
	public void initStatus(Map<Integer, Double> user_status){
		// initializeMap passes the same template to every user, so copying it keeps each user's
		// scores separate.
		this.user_status = new HashMap<Integer, Double>(user_status);
	}
	
	public void setFriends(List<Integer> friends){
		this.friends_id = new ArrayList<Integer>(friends);
	}
	
	public Map<Integer, Double> getStatus(){
		return this.user_status;
	}
	
	public List<Integer> getFriends(){
		return this.friends_id;
	}
	
	public void initSimilarity(int total_users){
		this.users_similarity = new HashMap<Integer, Double>(total_users+1);
	}
	
	public void putSimilarity(int friend, Double correlation){
		this.users_similarity.put(friend, correlation);
	}
	
	public Double getAverage(){
		return this.average;
	}
	
	public void setAverage(Double avg){
		this.average = avg;
	}
	
	public boolean existsRelation(Integer event){
		// The event must be a key of the status map. initializeMap adds every loaded event id, and
		// a missing key would throw when null is unboxed.
		if(this.user_status.get(event).doubleValue() != 0d){
			return true;
		}
		return false;
	}
	
	public int SimilaritySize(){
		return this.users_similarity.size();
	}
	
	public Map<Integer, Double> getSimilarities(){
		return this.users_similarity;
	}
	
	public Double getStatusForEvent(int event){
		return this.user_status.get(event);
	}
	
	public void copyStatus(Map<Integer, Double> status){
		Iterator<Map.Entry<Integer, Double>> it = status.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<Integer, Double> pair = it.next();
			// Overwrites existing keys and adds new ones; keys absent from status keep their
			// current score.
			this.user_status.put(pair.getKey(), pair.getValue());
		}
	}
	
	/**
	 * Expects a bracketed list; e.g. "[2,5]" becomes ["2","5"]. An empty list, "[]", leaves
	 * preferences unset. Input shorter than two characters makes substring throw.
	 * Spaces are kept, so "[2, 5]" stores " 5".
	 */
	public void setPreferences(String preferences){
		preferences = preferences.substring(1);
		preferences = preferences.substring(0, preferences.length()-1);
		if(!preferences.isEmpty()){
			String[] auxiliar = preferences.split(",");
			this.preferences = Arrays.asList(auxiliar);
			this.pref_set = true;
		}
	}
	
	public boolean havePreferences(){
		return this.pref_set;
	}
	
	public boolean havePreference(int category){
		// Compares strings exactly, so category 5 matches "5" but not " 5".
		return this.preferences.contains(Integer.toString(category));
	}
}
