/*
 * Keeps every loaded user and event in memory and computes user-based collaborative-filtering
 * predictions. Callers load data in this order: setUsersId, setUserPreferences, insertCategories,
 * then initializeMap, which gives each user a zero score for every event. After that,
 * insertStatusStatement overwrites rated events and, in mode 1, insertFriends stores friend lists.
 * calculateSimilarity fills each user's similarity map with Pearson correlations between status
 * vectors. obtainPrediction combines these with cached user means and a category-preference
 * adjustment, and keeps scores of at least 1.5. Users are scanned by id from 0 to total_users,
 * skipping ids not in list_users.
 */
package com.synevan.boonobo.logic;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.apache.commons.math3.stat.descriptive.summary.Sum;

public class UsersEvents {
	private int total_users = 0;
	private int total_events = 0;
	private int mode = 0; /** by default is 0 = for everyone neighbourd **/
	private Map<Integer, User> list_users;
	private Map<Integer, Event> list_events;
	
	public void setTotalUsers(int users){
		this.total_users = users;
	}
	
	public void setTotalEvents(int events){
		this.total_events = events;
	}
	
	public int getTotal_events(){
		return this.total_events;
	}
	
	public int getTotal_users(){
		return this.total_users;
	}
	
	/**
	 * Maps status ids to scores: 1 to 1, 2 to 3, 3 to 2, 4 to -1, 5 to -2, and any other id to 5.
	 * None of these yields 0, which existsRelation reads as no relation.
	 */
	private double translateStatus(Integer status){
		if(status.intValue()==1){
			return 1d;
		} else if(status.intValue()==2){
			return 3d;
		} else if(status.intValue()==3){
			return 2d;
		} else if(status.intValue()==4){
			return -1d;
		} else if(status.intValue()==5){
			return -2d;
		}
		return 5d;
	}
	
	/**
	 * Resets mode to 0, so insertFriends, which sets it to 1, must run after this. list_users and
	 * list_events must already be filled.
	 */
	public void initializeMap(){
		this.mode = 0;
		// Builds one zero-filled template holding each loaded event id; initStatus copies it for
		// each user.
		Map<Integer, Double> event_status = new HashMap<Integer, Double>(this.total_events+1);
		for(int j = 0; j <= this.total_events; j++){
			if(this.list_events.containsKey(j)){
				event_status.put(j,0d);
			}	
		}
		for(int i = 0; i <= this.total_users; i++){
			if(this.list_users.containsKey(i))
			{
				this.list_users.get(i).initStatus(event_status);
				this.list_users.get(i).setAverage(-1d); /** false value, to realize it's not still calculated **/
			}
		}
	}
	
	/**
	 * Expects the cursor already on the first row, with all rows belonging to a single user. It
	 * rebuilds a full zero vector and copies it over the user's map, so only events in this result
	 * end up with non-zero scores.
	 */
	public boolean insertStatusStatement(ResultSet user_event_status){
		try{
		    Map<Integer, Double> event_status = new HashMap<Integer, Double>(this.total_events+1);
			for(int j = 0; j <= this.total_events; j++){
				if(this.list_events.containsKey(j))
				{
					event_status.put(j, 0d);
				}	
			}
		    Integer user_id = user_event_status.getInt("user_id");
		    if(user_id != null){
		        // retrieve the values for the current row
		        Integer event_id = user_event_status.getInt("event_id");
		        Integer status = user_event_status.getInt("status_id");
		        if(event_id != null){
		        	// If an event appears in several rows, the last row's score wins.
		        	event_status.put(event_id, this.translateStatus(status));
		        }
		        // Reads the remaining rows; the first row was read above.
		        while(user_event_status.next()){
		          event_id = user_event_status.getInt("event_id");
		          status = user_event_status.getInt("status_id");
		          event_status.put(event_id, this.translateStatus(status));
		        }
		        this.list_users.get(user_id).copyStatus(event_status);
		    }else{
		      System.out.println("Error: ResultSet from user_events is empty!");
		      return false;
		    }
		} catch(SQLException e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Uses the same cursor convention as insertStatusStatement. Setting mode to 1 here switches
	 * calculateSimilarity to friend-only neighbourhoods, so in mode 1 with no friendship rows at
	 * all, the everyone neighbourhood is still used.
	 */
	public boolean insertFriends(ResultSet result_users_friends){
		try{
			this.mode = 1;
			List<Integer> user_friends_aux = new ArrayList<Integer>();
			Integer user_id = result_users_friends.getInt("user_id");
			// A user id of 0, which is also how a SQL NULL reads, is treated as an empty result.
			if(user_id!=0){
				Integer friend_id = result_users_friends.getInt("friend_user_id");
		        if(friend_id != null){
		        	user_friends_aux.add(friend_id);
		        }
		        while(result_users_friends.next()){
		        	friend_id = result_users_friends.getInt("friend_user_id");
		        	user_friends_aux.add(friend_id);
		        }
		        // Replaces any earlier friend list rather than appending to it.
		        this.list_users.get(user_id).setFriends(user_friends_aux);
			} else {
			  System.out.println("Error: ResultSet from user_friends is empty!");
		      return false;
			}
		 } catch(SQLException e){
			 e.printStackTrace();
			 return false;
		 }
		 return true;
	}
	
	/**
	 * Correlation pairs entries by position, so this relies on every user's map holding the same
	 * event keys in the same iteration order.
	 */
	private double[] StatusMaptoArray(Integer user_id){
		double[] array = new double[this.list_users.get(user_id).getStatus().size()]; 
		Iterator<Map.Entry<Integer, Double>> it = this.list_users.get(user_id).getStatus().entrySet().iterator(); 
		int i = 0;
		while(it.hasNext()){
			Map.Entry<Integer, Double> pair = it.next();
			array[i] = pair.getValue();
			i++;
		}
		return array;
	}
	
	public void calculateSimilarity() {
		// Any exception is caught outside both loops, so it ends the computation for all remaining
		// users.
		try {
			System.out.println("Let's calculate Similarity between users");
			double pearson_calculate = 0d;
			// Ids run from 0 to total_users, the same range obtainPrediction predicts for.
			for(int i = 0; i <= this.total_users; i++){
				if(this.list_users.containsKey(i)){
					// Each call starts a fresh similarity map for the user.
					this.list_users.get(i).initSimilarity(this.total_users);
					if(this.mode == 1){
						Iterator<Integer> it = this.list_users.get(i).getFriends().iterator();
						while(it.hasNext()){
							Integer friend_id = it.next();
							// Both vectors come from maps with the same event keys, so their
							// lengths match. PearsonsCorrelation throws when there are fewer than
							// two events.
							pearson_calculate = new PearsonsCorrelation().correlation(this.StatusMaptoArray(i), 
								    					                                      this.StatusMaptoArray(friend_id));
							// A vector whose scores are all equal, such as a user with no rated
							// events (all zeros), has zero variance and yields NaN.
							if(Double.isNaN(pearson_calculate)) pearson_calculate = 0d; // NaN normalize to 0
							this.list_users.get(i).putSimilarity(friend_id, pearson_calculate);
							System.out.println("Pearson correlation between user "+ i + " with user "+friend_id+
								    		    " is "+pearson_calculate);
						}
					} else {
						Iterator<Map.Entry<Integer, User>> it = this.list_users.entrySet().iterator();
						while(it.hasNext()){
							Map.Entry<Integer, User> pair = it.next();
							Integer user_id = pair.getKey();
							if(user_id != i){ 
								// Pearson correlation is symmetric, so the argument order does not
								// change the value.
								pearson_calculate = new PearsonsCorrelation().correlation(this.StatusMaptoArray(user_id), 
									    					                                      this.StatusMaptoArray(i));
								if(Double.isNaN(pearson_calculate)) pearson_calculate = 0d; // NaN normalize to 0
								this.list_users.get(i).putSimilarity(user_id, pearson_calculate);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists the user's similarity values for summing. For example, similarities 0.8 and -0.6 sum
	 * to 0.2, so negative correlations shrink the denominator.
	 */
	private double[] MaptoArray(Integer user_id){
		double[] array = new double[this.list_users.get(user_id).SimilaritySize()]; 
		Iterator<Map.Entry<Integer, Double>> it = this.list_users.get(user_id).getSimilarities().entrySet().iterator(); 
		int i = 0;
		while(it.hasNext()){
			Map.Entry<Integer, Double> pair = it.next();
			array[i] = pair.getValue();
			i++;
		}
		return array;
	}
	
	/**
	 * Caches the mean of the user's status scores, using -1 as the not-yet-computed marker set by
	 * initializeMap. Unrated events count as 0 in the mean, so scores 3, 0 and 0 give 1.0.
	 */
	private double getAverage(Integer user_id){
		if(this.list_users.get(user_id).getAverage() != -1d){
			return this.list_users.get(user_id).getAverage();
		} else {
			double user_a_average = new DescriptiveStatistics(this.StatusMaptoArray(user_id)).getMean();
			System.out.println("Status average of user "+user_id+" is "+user_a_average);
			this.list_users.get(user_id).setAverage(user_a_average);
			return user_a_average;
		}
	}
	
	/**
	 * For each neighbour in the user's similarity map, computes similarity × (neighbour's score
	 * for the event − neighbour's mean). For example, similarity 0.5, score 3 and mean 1 give 1.0.
	 * A neighbour who has not rated the event contributes -similarity × mean.
	 */
	private double[] ArraySimilarityBetweenRatings(Integer user_id, Integer event_id){
		double[] array = new double[this.list_users.get(user_id).SimilaritySize()];
		// If a neighbour lookup fails, the error is printed and the remaining entries stay 0.
		try{
			Iterator<Map.Entry<Integer, Double>> it = this.list_users.get(user_id).getSimilarities().entrySet().iterator(); 
			int i = 0;
			while(it.hasNext()){
				Map.Entry<Integer, Double> pair = it.next();
				double user_a_average = this.getAverage(pair.getKey());
				double rating_user_it_event = this.list_users.get(pair.getKey()).getStatusForEvent(event_id);
				array[i] = pair.getValue() * (rating_user_it_event - user_a_average);
				i++;
			}
		} catch (Exception e) {
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
		return array;
	}
	
	/**
	 * Adds 0.5 when the event's category is among the user's preferences and subtracts 0.5 when it
	 * is not; users without preferences are left unchanged. For example, 1.2 rises to 1.7 and
	 * passes the 1.5 threshold, while 1.8 falls to 1.3 and does not.
	 */
	private Double ContentFiltering(Double prediction, Integer event, Integer user){
		int category = this.list_events.get(event).getCategory();
		if(this.list_users.get(user).havePreferences()){
			if(this.list_users.get(user).havePreference(category)){
				return prediction + 0.5;
			} else {
				return prediction - 0.5;
			}
		}
		return prediction;
	}
	
	public Map<Integer, Map<Integer, Double>> obtainPrediction(){
		Map<Integer, Map<Integer, Double>> predictions = new HashMap<Integer, Map<Integer, Double>>();
		// An exception stops the scan, but predictions gathered for earlier events are still
		// returned.
		try{
			Integer event_id = 0;
			Iterator<Map.Entry<Integer, Event>> eventIterator = this.list_events.entrySet().iterator();
			while(eventIterator.hasNext()){
				Map.Entry<Integer, Event> pair = eventIterator.next();
				event_id = pair.getKey();
				/** Let's create a map for record predictions **/
				Map<Integer, Double> user_predictions = new HashMap<Integer, Double>();
				for(int i = 0; i <= this.total_users; i++){
					if(this.list_users.containsKey(i)){
						// Only users whose score for this event is 0 get a prediction.
						if(!this.list_users.get(i).existsRelation(event_id)){
							double user_a_average = this.getAverage(i);
							/** prediction_a_p function **/
							Sum summatory_similarity = new Sum();
							Sum summatory_similarity_ratings = new Sum();
							double summatory_similarity_ratings_total = summatory_similarity_ratings.
									                                    evaluate(this.ArraySimilarityBetweenRatings(i, event_id));
							// When Σsim is 0, 1/Σsim is Infinity, which yields NaN only if the
							// weighted sum is also 0.
							double summatory_total = summatory_similarity.evaluate(this.MaptoArray(i));
							// mean + Σ(sim × (rating − neighbour mean)) / Σsim; e.g. mean 0.5,
							// Σsim 2, weighted sum 2 gives 0.5+1 = 1.5. NaN becomes -1,
							// which content filtering can raise to at most -0.5, still below the
							// threshold.
							double prediction_a_p = user_a_average+(1/summatory_total) * summatory_similarity_ratings_total; 
							if(Double.isNaN(prediction_a_p)) prediction_a_p = -1d;
							/**Apply Content-Filtering Technique**/
							prediction_a_p = this.ContentFiltering(prediction_a_p, event_id, i);
							// Only scores of at least 1.5 after the content adjustment are kept.
							if(prediction_a_p >= 1.5d){
								user_predictions.put(i, prediction_a_p);
								System.out.println("Prediction for user "+i+" for event "+event_id+" is "+prediction_a_p);
							} else {
								System.out.println("Prediction for user "+i+" for event "+event_id+" is "+prediction_a_p+" too low to consider");
							}
						} else {
							System.out.println("Notice: Already exists relationship between user "+i+" and event "+event_id);
						}  
					}
				}
				// Events with no kept prediction are left out, so no rows are inserted for them.
				if(!user_predictions.isEmpty())
				{
					predictions.put(event_id, user_predictions);
				}
			}
		} catch (Exception e) {
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
		return predictions;
	}

	/**
	 * Keys users by the id column; total_users only sets the initial map capacity.
	 */
	public void setUsersId(ResultSet result_users){
		try{
			this.list_users = new HashMap<Integer, User>(this.total_users+1);
			while (result_users.next())
			 { 
				int user_id = result_users.getInt("id");
				User u = new User(user_id); 
				this.list_users.put(user_id, u);
			 }
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void insertCategories(ResultSet events_categories){
		try{
			int id = 0;
			int category = 0;
			// A later row with a repeated id replaces the earlier one.
			this.list_events = new HashMap<Integer, Event>(this.total_events+1);
			while (events_categories.next())
			{
				id = events_categories.getInt("id");
				category = events_categories.getInt("category_id");
				Event e = new Event(id, category);
				this.list_events.put(id, e);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike insertStatusStatement, this expects the cursor before the first row and walks every
	 * row. Each user_id must already be in list_users.
	 */
	public void setUserPreferences(ResultSet user_preferences){
		try{
			int id = 0;
			String preferences;
			while (user_preferences.next())
			{
				id = user_preferences.getInt("user_id");
				preferences = user_preferences.getString("categories");
				this.list_users.get(id).setPreferences(preferences);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the id when a user with that id was loaded, otherwise 0.
	 */
	public int getUserId(int id){
		if(this.list_users.containsKey(id)){
			return id;
		}
		return 0;
	}
	
}
