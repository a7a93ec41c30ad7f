#!/bin/sh
# Starts the stand-in audio-guide server, then the MIDlet in MicroEmulator's window. Build first: mvn verify
cd "$(dirname "$0")"
lib=midlet/target/lib
java -cp stubs/target/stubs.jar:$lib/bluecove-2.1.0.jar stubs.AudioGuideServer &
server=$!
trap 'kill $server' EXIT
java -cp stubs/target/stubs.jar:$lib/microemulator-2.0.4.jar:$lib/bluecove-2.1.0.jar:midlet/target/cuellar.jar \
  org.microemu.app.Main com.syterix.CuellarMIDlet
