#!/bin/bash
# Starts MariaDB on this machine (if it is not running), creates the node's database user
# and loads every schema under src/main/resources/sql and the tests' data under src/test/resources/sql.
set -e
cd "$(dirname "$0")/.."
if ! mysqladmin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
    (mysqld_safe >/dev/null 2>&1 &)
    for i in $(seq 1 30); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot -e "CREATE USER IF NOT EXISTS 'zws'@'localhost' IDENTIFIED BY 'zws'; GRANT ALL ON *.* TO 'zws'@'localhost'; FLUSH PRIVILEGES;"
for f in src/main/resources/sql/*.sql src/test/resources/sql/*.sql; do
    [ -f "$f" ] && mysql -uroot < "$f"
done
true
