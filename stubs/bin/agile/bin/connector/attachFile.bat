#!/bin/bash
# Stand-in for the Agile connector's attach program (run by zws.datasource.agile.op.AttachFile): attaches the
# file the instruction file ($1) names to its item through the SDK stand-in; writes the response to $2.
exec "$(dirname "$0")/connector.sh" attach "$1" "$2"
