#!/bin/bash
# Stand-in for the Pro/INTRALINK toolkit's QX service: applies the instruction file to the commonspace and the sandboxes and writes the response file (see stubs/intralink/IntralinkToolkit.java).
# usage: IlinkQxService.bat INSTRUCTION RESPONSE BIN ILLIB ENV
exec "$(dirname "$0")/ilink-toolkit.sh" qx "$@"
