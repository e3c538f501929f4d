#!/bin/bash
# Stand-in for the Pro/INTRALINK mdimpex import: brings the listed files (and their dependencies as asked) into the workspace (see stubs/intralink/IntralinkToolkit.java).
# usage: mdimpex-import-list.bat LDB LIST WORKSPACE DEPENDENCIES BIN ILLIB ENV
exec "$(dirname "$0")/ilink-toolkit.sh" import "$@"
