/*
 * Checks that User.setPreferences reads a bracketed, comma-separated list into ids that
 * havePreference and havePreferences report, for two-element, one-element and empty lists.
 */
package com.synevan.boonobo.logic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UserTest {

	@Test
	public void setPreferencesReadsABracketedList(){
		User u = new User(1);
		u.setPreferences("[2,5]");
		assertTrue(u.havePreferences());
		assertTrue(u.havePreference(2));
		assertTrue(u.havePreference(5));
		assertFalse(u.havePreference(3));
		User single = new User(2);
		single.setPreferences("[3]");
		assertTrue(single.havePreference(3));
		User none = new User(3);
		// Empty brackets must leave no preferences.
		none.setPreferences("[]");
		assertFalse(none.havePreferences());
	}
}
