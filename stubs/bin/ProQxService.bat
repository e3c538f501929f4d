#!/bin/bash
# Stand-in for Pro/ENGINEER's QX service: runs the start-proe instructions of instruction.xml (working directory) on a model of the workspace, writes response.xml (see stubs/intralink/IntralinkToolkit.java).
# usage: ProQxService.bat LDB WORKSPACE COMPONENT BIN ILLIB ENV
exec "$(dirname "$0")/ilink-toolkit.sh" proe "$@"
