/*
 * Holds an event's id and category id for the content-filtering step.
 */
package com.synevan.boonobo.logic;

public class Event {
	private int id, category;
	
	public Event(int event_id, int event_cat){
		id = event_id; 
		category = event_cat;
	}
	
	public int getId(){
		return id;
	}
	
	public int getCategory(){
		return category;
	}
}
