#!/bin/bash
# Stand-in for Pro/ENGINEER ModelCHECK: checks the model named by instruction.xml (working directory), writes its report as response.xml in the output folder (see stubs/intralink/IntralinkToolkit.java).
# usage: ModelCheck.bat LDB WORKSPACE COMPONENT BIN ILLIB ENV
exec "$(dirname "$0")/ilink-toolkit.sh" modelcheck "$@"
