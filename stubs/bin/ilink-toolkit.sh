#!/bin/bash
# Stand-in for the Pro/INTRALINK 3.x toolkit and Pro/ENGINEER programs: runs the Java stand-in
# stubs/intralink/IntralinkToolkit.java (compiled once into ILINK_CLASSES) in the given mode,
# after the toolkit's environment script (the op's last argument, a file of this folder) is read.
# usage: ilink-toolkit.sh MODE ARGS... BIN ILLIB ENV
BIN="$(cd "$(dirname "$0")" && pwd)"
ENV="${@: -1}"
[ -n "$ENV" ] && [ -f "$BIN/$ENV" ] && . "$BIN/$ENV"
SRC="$BIN/../intralink/IntralinkToolkit.java"
CLS="${ILINK_CLASSES:-/tmp/zws/intralink-standin}"
if [ ! -f "$CLS/intralink/IntralinkToolkit.class" ] || [ "$SRC" -nt "$CLS/intralink/IntralinkToolkit.class" ]; then
    mkdir -p "$CLS" && "${JAVAC:-javac}" -nowarn -d "$CLS" "$SRC" 2>/dev/null || exit 2
fi
exec "${JAVA:-java}" -cp "$CLS" intralink.IntralinkToolkit "$@"
