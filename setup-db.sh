#!/usr/bin/env bash
# Installs and starts MariaDB, then creates the databases and users named in config.properties
# (the program's) and src/test/resources/config.properties (the tests'), and loads schema.sql
# into both. Run it as root from the project root; running it again changes nothing.
set -e
cd "$(dirname "$0")"
if ! dpkg -s mariadb-server >/dev/null 2>&1; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
service mariadb start
prop() { sed -n "s/^$1=//p" "$2"; }
for cfg in config.properties src/test/resources/config.properties; do
	url=$(prop url "$cfg"); db=${url##*/}; user=$(prop user "$cfg"); password=$(prop password "$cfg")
	mariadb -e "CREATE DATABASE IF NOT EXISTS \`$db\`;
		CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
		GRANT ALL ON \`$db\`.* TO '$user'@'localhost';"
	mariadb "$db" < schema.sql
done
