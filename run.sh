#!/bin/sh
# Starts the MIDlet in MicroEmulator (build first: mvn -q package -DskipTests).
# usage: ./run.sh [--headless] [--jad FILE] [--rms DIR] [--fs DIR]
#   --jad  the JAD whose properties the MIDlet reads (default MyCommunities.jad)
#   --rms  folder for the record stores (default run/rms)
#   --fs   folder that is the phone's file system: each sub-folder is a FileConnection root
#          (default run/fs; put photos .jpg and videos .3gp/.mp4 in run/fs/root1/)
cd "$(dirname "$0")"
MAIN=org.microemu.app.Main; JAD=MyCommunities.jad; RMS=run/rms; FS=run/fs
while [ $# -gt 0 ]; do
  case "$1" in
    --headless) MAIN=org.microemu.app.Headless ;;
    --jad) JAD=$2; shift ;;
    --rms) RMS=$2; shift ;;
    --fs) FS=$2; shift ;;
  esac
  shift
done
mkdir -p "$RMS/.microemulator" "$FS/root1"
FS=$(cd "$FS" && pwd)
[ -e "$RMS/.microemulator/filesystem" ] || ln -s "$FS" "$RMS/.microemulator/filesystem"
exec java -Dmicroedition.locale=en-GB -Duser.home="$(cd "$RMS" && pwd)" -cp "target/classes:$(cat target/classpath.txt)" $MAIN \
  --rms file --resizableDevice 240 320 --usesystemclassloader --impl org.microemu.cldc.file.FileSystem \
  MyCommunities --propertiesjad "$JAD"
