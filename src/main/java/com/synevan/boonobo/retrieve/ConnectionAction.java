package com.synevan.boonobo.retrieve;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens a database connection with the url, user and password of config.properties in the
 * working directory.
 */
public class ConnectionAction {

	public static Connection getConnection() throws SQLException {
		Configuration config = new Configuration(new File("config.properties"));
		return DriverManager.getConnection(config.getPropietat("url"), config.getPropietat("user"),
				config.getPropietat("password"));
	}
}
