#!/bin/sh
# Unpacks the AARs' classes into target/classes and links the app's and the AARs' resources
# with Debian's aapt into target/app.ap_, then compiles the generated R classes.
set -e
T=target
rm -rf $T/aar-res $T/gen
mkdir -p $T/classes $T/gen $T/aar-res
RES="-S src/main/res"
PKGS=""
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-res/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && (cd $T/classes && unzip -q -o "../../$dir/classes.jar" -x 'META-INF/*')
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd $T/classes && unzip -q -o "../../$jar" -x 'META-INF/*')
    done
    [ -d "$dir/res" ] && RES="$RES -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    PKGS="$PKGS${PKGS:+:}$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES $( [ -d src/main/assets ] && echo "-A src/main/assets") \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
    -J $T/gen -F $T/app.ap_
find $T/gen -name '*.java' > $T/gen/sources.txt
javac -nowarn -source 17 -target 17 -d $T/classes @$T/gen/sources.txt
