#!/bin/bash
# Stand-in for the Agile connector programs: runs com.jalvono.zws.connector.ConnectorProgram (stubs/) with the
# java and the class path of the node that started it (read from its command line), else $CLASSPATH; the project's
# classes are found from this script's own location (the ops run it in their working folder).
# usage: connector.sh publish|attach INSTRUCTION RESPONSE
ARGS=(); [ -r /proc/$PPID/cmdline ] && mapfile -d '' ARGS < /proc/$PPID/cmdline
CP="$CLASSPATH"; DEFS=()
for ((i = 1; i < ${#ARGS[@]}; i++)); do
  case "${ARGS[$i]}" in
    -cp|-classpath|--class-path) CP="${ARGS[$((i + 1))]}" ;;
    -jar) [ -z "$CP" ] && CP="${ARGS[$((i + 1))]}" ;;
    -D*) DEFS+=("${ARGS[$i]}") ;;
  esac
done
JAVA=$(readlink /proc/$PPID/exe 2>/dev/null)
[[ "$JAVA" == */java ]] || JAVA=java
exec "$JAVA" "${DEFS[@]}" -cp "$(cd "$(dirname "$0")/../../../../.." && pwd)/target/classes:$CP" com.jalvono.zws.connector.ConnectorProgram "$@"
