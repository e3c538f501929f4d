#!/bin/bash
# Stand-in for the Agile connector's publishBill program (run by zws.datasource.agile.op.PublishBill): publishes
# the bill in the instruction file ($1) into Agile through the SDK stand-in and writes the result XML to $2.
exec "$(dirname "$0")/connector.sh" publish "$1" "$2"
