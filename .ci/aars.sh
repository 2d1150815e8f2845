#!/bin/sh
# Maven puts no AAR on a class path: unpacks the AAR dependencies that maven-dependency-plugin copied into $1,
# and puts the classes of their jars (classes.jar, libs/*.jar) into the output folder $2, where javac and the
# tests find them. monitor.aar's classes.jar is left as monitor.jar for surefire.
set -e
cd "$1"
mkdir -p "$2"
for a in *.aar; do
  n=${a%.aar}
  [ -f "x-$n/.done" ] && [ "x-$n/.done" -nt "$a" ] && continue
  rm -rf "x-$n" && mkdir "x-$n" && (cd "x-$n" && unzip -q -o "../$a")
  if [ "$n" = monitor ]; then cp "x-$n/classes.jar" monitor.jar
  else for j in "x-$n/classes.jar" "x-$n"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$2"; done
  fi
  touch "x-$n/.done"
done
