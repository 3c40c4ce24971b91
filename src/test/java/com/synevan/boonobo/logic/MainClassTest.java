package com.synevan.boonobo.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.synevan.boonobo.retrieve.ConnectionAction;

/**
 * Runs MainClass as a user does, against the test database named in the tests' config.properties.
 */
public class MainClassTest {

	private static String run(String... args){
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try{
			MainClass.main(args);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	private static void insert(Connection con, String sql, Object[]... rows) throws Exception {
		PreparedStatement pS = con.prepareStatement(sql);
		for(Object[] row : rows){
			for(int i = 0; i < row.length; i++) pS.setObject(i+1, row[i]);
			pS.execute();
		}
	}

	/**
	 * Users 1-4, events 1-4 (categories 1, 2, 1, 2); user 3 has no status and no friend row, user 4
	 * has the highest id.
	 */
	private static void loadData() throws Exception {
		try(Connection con = ConnectionAction.getConnection()){
			for(String table : new String[]{"users", "events", "user_events", "user_preferences", "user_users"}){
				con.prepareStatement("delete from "+table).execute();
			}
			insert(con, "insert into users (id) values (?)", new Object[]{1}, new Object[]{2}, new Object[]{3}, new Object[]{4});
			insert(con, "insert into events (id, category_id) values (?, ?)",
					new Object[]{1, 1}, new Object[]{2, 2}, new Object[]{3, 1}, new Object[]{4, 2});
			insert(con, "insert into user_events (user_id, event_id, status_id) values (?, ?, ?)",
					new Object[]{1, 1, 3}, new Object[]{1, 4, 1}, new Object[]{2, 3, 1}, new Object[]{4, 4, 5});
			insert(con, "insert into user_preferences (user_id, categories) values (?, ?)",
					new Object[]{1, "[1,2]"}, new Object[]{2, "[2]"}, new Object[]{3, "[1,2]"});
			insert(con, "insert into user_users (user_id, friend_user_id) values (?, ?)",
					new Object[]{1, 2}, new Object[]{1, 4}, new Object[]{2, 1}, new Object[]{4, 1}, new Object[]{4, 2});
		}
	}

	/**
	 * The written predictions as "user event", with their scores in the same order.
	 */
	private static void assertPredictions(String[] pairs, double[] scores) throws Exception {
		List<String> written_pairs = new ArrayList<String>();
		List<Double> written_scores = new ArrayList<Double>();
		try(Connection con = ConnectionAction.getConnection()){
			ResultSet rs = con.prepareStatement("select user_id, event_id, sr_score from user_events"
					+ " where status_id = 6 and created = curdate() and modified = curdate() order by user_id, event_id").executeQuery();
			while(rs.next()){
				written_pairs.add(rs.getInt("user_id")+" "+rs.getInt("event_id"));
				written_scores.add(rs.getDouble("sr_score"));
			}
		}
		assertEquals(List.of(pairs), written_pairs);
		for(int i = 0; i < scores.length; i++) assertEquals(scores[i], written_scores.get(i), 1e-9);
	}

	@Test
	public void helpAndArgumentErrors(){
		String help = "*** THIS IS A RECOMMENDER SYSTEM ***";
		assertTrue(run("-h").startsWith(help));
		assertTrue(run().startsWith("Invalid inputs\n"+help));
		assertTrue(run("0", "1").startsWith("Invalid inputs\n"+help));
		assertEquals("Please check your input arguments are correct '-h' input for help\n", run("2"));
		assertEquals("For input string: \"x\"\n", run("x"));
	}

	/**
	 * User 2's one preferred category adds 0.5 to its prediction for event 4 and takes 0.5 off the
	 * one for event 1; user 1's for event 3 passes 1.5 only with the 0.5 of its preference.
	 */
	@Test
	public void modeZeroPredictsFromEveryUser() throws Exception {
		loadData();
		assertTrue(run("0").contains("Total running time "));
		assertPredictions(new String[]{"1 3", "2 1", "2 4", "4 3"},
				new double[]{1.9375, 2.32345412216941, 4.08805961839529, 1.8896054962258808});
	}

	/**
	 * Needs user 1's preferences, user 4's statuses and friends, and a run that goes on past user 3,
	 * who has no friends.
	 */
	@Test
	public void modeOnePredictsFromFriendsOnly() throws Exception {
		loadData();
		run("1");
		assertPredictions(new String[]{"1 3", "4 3"}, new double[]{1.9375, 1.8896054962258808});
	}
}
