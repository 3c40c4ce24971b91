/*
 * Runs one recommendation pass against the database. retrieveData loads users, preferences,
 * events, event statuses and, in mode 1, friendships into a fresh UsersEvents. getPrediction then
 * computes similarities and predictions and inserts each prediction as a user_events row.
 * retrieveData must be called before getPrediction, because ue is created only there. Each phase
 * opens its own connection and prints any exception instead of rethrowing it, so a failed load
 * leaves ue partly filled.
 */
package com.synevan.boonobo.logic;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RSystem {
	private UsersEvents ue;
	private int mode;
	private Map<Integer, Map<Integer, Double>> predictions;
	
	public void getPrediction(){
		this.predictions = new HashMap<Integer, Map<Integer, Double>>();
		// Similarities must be computed first, because obtainPrediction reads each user's
		// similarity map.
		ue.calculateSimilarity();
		this.predictions = ue.obtainPrediction();
		insertPredictions();
	}
	
	/**
	 * Must be set before retrieveData, which reads it to decide whether friendships are loaded.
	 */
	public void setMode(int mode){
		this.mode = mode;
	}
	
	public int getMode(){
		return this.mode;
	}
	
	private void insertPredictions(){
		try {
			 java.sql.Connection con = 
					 com.synevan.boonobo.retrieve.ConnectionAction.getConnection();
			 Calendar calendar = Calendar.getInstance();
			 // Captured once, so every inserted row gets the same created and modified date.
			 java.sql.Date startDate = new java.sql.Date(calendar.getTime().getTime());
			 String query = " insert into user_events (user_id, event_id, status_id, sr_score, created, modified)"
					        + " values (?, ?, ?, ?, ?, ?)";
			 // Outer keys are event ids, inner keys are user ids, and values are the predicted
			 // scores.
			 Iterator<Map.Entry<Integer, Map<Integer, Double>>> it = this.predictions.entrySet().iterator();
			 while(it.hasNext()){
				 Map.Entry<Integer, Map<Integer, Double>> pair = it.next();
				 Integer event_id = pair.getKey();
				 Iterator<Map.Entry<Integer, Double>> it_users = pair.getValue().entrySet().iterator();
				 while(it_users.hasNext()){
					 Map.Entry<Integer, Double> user_prediction = it_users.next();
					 PreparedStatement preparedStmt = con.prepareStatement(query);
					 preparedStmt.setInt(1, user_prediction.getKey());
					 preparedStmt.setInt(2, event_id);
					 // The status column is the constant 6 for every prediction row.
					 preparedStmt.setInt(3, 6);
					 preparedStmt.setDouble(4,user_prediction.getValue());
					 preparedStmt.setDate(5, startDate);
					 preparedStmt.setDate(6, startDate);
				     preparedStmt.execute();
					 preparedStmt.close();
				 }
			 }
			 con.close();
		} catch (Exception e) {
			System.err.println("Error inserting predictions on database");
			e.printStackTrace();
		}
	}
	
	/**
	 * Order matters here. The user map must exist before preferences are attached. Events must be
	 * loaded before initializeMap gives every user a zero score per event, and
	 * insertStatusStatement then overwrites those scores.
	 */
	public void retrieveData() throws SQLException{
		this.ue = new UsersEvents();
		try {
			System.out.println("Loading data from database...");
			java.sql.Connection con = 
					 com.synevan.boonobo.retrieve.ConnectionAction.getConnection();
			/** SQL querys to develop **/
			String sql_total_users = "select max(id) from users";
			String sql_users = "select * from users";
			String sql_max_event_id = "select max(id) from events";
			String sql_get_users_events = "select * from user_events where user_id = ?";
			String sql_event_category = "select id, category_id from events";
			String sql_user_preferences = "select user_id, categories from user_preferences where user_id = ?";
			/** SQL querys to develop **/
			/** DDBB querys execution **/
			PreparedStatement pS = con.prepareStatement(sql_total_users);
			ResultSet total_users = pS.executeQuery();
			// Stays 0 for an empty table, since max over no rows is NULL and getInt reads NULL as
			// 0.
			int count_users = 0;
			while(total_users.next()){
					count_users = total_users.getInt("max(id)");
			}
			this.ue.setTotalUsers(count_users);
			pS = con.prepareStatement(sql_users);
			ResultSet result_users = pS.executeQuery();			
			this.ue.setUsersId(result_users);
			/** Let's get all preferences of users **/
			int users = this.ue.getTotal_users();
			pS = con.prepareStatement(sql_user_preferences);
			// Scans every integer id from 0 to the highest user id. getUserId returns 0 for ids
			// with no user, so each gap queries user 0 again.
			for(int i = 0; i <= users; i++){
				pS.setInt(1, this.ue.getUserId(i));
				ResultSet user_preferences = pS.executeQuery();
				// Skips users whose query returned no rows; setUserPreferences advances the cursor
				// itself.
				if(user_preferences.isBeforeFirst()){
					this.ue.setUserPreferences(user_preferences);
	    		}
			}
			/** Let's finish with users preferences **/
			pS = con.prepareStatement(sql_max_event_id);
			ResultSet total_events = pS.executeQuery();
			int count_events = 0;
			while(total_events.next()){
					count_events = total_events.getInt("max(id)");
			}
			this.ue.setTotalEvents(count_events);
			/** Get categories of events **/
			pS = con.prepareStatement(sql_event_category);
			ResultSet events_categories = pS.executeQuery();
			this.ue.insertCategories(events_categories);
			/** Let's initialize our list of users **/
			this.ue.initializeMap();
			/** Map for users events status **/
			pS = con.prepareStatement(sql_get_users_events);
			for(int i = 0; i <= users; i++){
				pS.setInt(1, this.ue.getUserId(i));
				ResultSet result_users_events = pS.executeQuery();
				// Moves onto the first row, because insertStatusStatement reads the current row
				// before advancing.
				if(result_users_events.next()){
					this.ue.insertStatusStatement(result_users_events);
				}
			}
			/** Friends SQL execution, only for this mode **/
			if(this.mode == 1){
				String sql_get_friends = "select * from user_users where user_id = ?";
				pS = con.prepareStatement(sql_get_friends);
				for(int i = 0; i <= users; i++){
					pS.setInt(1, this.ue.getUserId(i));
					ResultSet result_users_friends = pS.executeQuery();
					if(result_users_friends.next()){
						this.ue.insertFriends(result_users_friends);
		    		}
				}
			}	
			con.close();
		} catch (Exception e) {
			System.err.println("Error loading data from database");
			e.printStackTrace();
		}
	}
	
}
