#!/bin/bash
# Starts a DesignState node: MariaDB (bin/start-mariadb.sh), then the node's session beans in the
# embedded OpenEJB container with designstate.properties loaded, served over ejbd at
# server-address:server-port, until stopped (Ctrl-C or kill).
set -e
cd "$(dirname "$0")/.."
bash bin/start-mariadb.sh
mvn -B -q compile org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp target/classes webserver.FileServer & # the download repository's web server (stand-in, stubs/webserver)
exec java -cp target/classes:$(cat target/classpath.txt) zws.StartNode
