#!/bin/bash
# Stand-in for the Pro/INTRALINK mdimpex export: copies the listed items (and their dependencies as asked) from the workspace into a folder (see stubs/intralink/IntralinkToolkit.java).
# usage: mdimpex-export-list.bat LDB LIST WORKSPACE FOLDER DEPENDENCIES BIN ILLIB ENV
exec "$(dirname "$0")/ilink-toolkit.sh" export "$@"
