#!/bin/bash
# Stand-in for the Pro/INTRALINK mdimpex import of family tables: as mdimpex-import-list, registering the instances too (see stubs/intralink/IntralinkToolkit.java).
# usage: mdimpex-import-list-ft.bat LDB LIST WORKSPACE DEPENDENCIES BIN ILLIB ENV
exec "$(dirname "$0")/ilink-toolkit.sh" import-ft "$@"
