CREATE TABLE IF NOT EXISTS users (
	id INT PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS events (
	id INT PRIMARY KEY,
	category_id INT NOT NULL
);

CREATE TABLE IF NOT EXISTS user_events (
	id INT AUTO_INCREMENT PRIMARY KEY,
	user_id INT NOT NULL,
	event_id INT NOT NULL,
	status_id INT NOT NULL,
	sr_score DOUBLE,
	created DATE,
	modified DATE
);

CREATE TABLE IF NOT EXISTS user_preferences (
	user_id INT PRIMARY KEY,
	categories VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS user_users (
	user_id INT NOT NULL,
	friend_user_id INT NOT NULL,
	PRIMARY KEY (user_id, friend_user_id)
);
