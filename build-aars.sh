#!/bin/sh
# Run by Maven in target/: unpacks the AARs that maven-dependency-plugin copied, puts their classes
# on the class path (test-aars on the test class path only), and links their resources with the
# app's through Debian's aapt, which writes R for the app and for each library, and resources.ap_.
set -e
unpack() { # $1: AAR folder, $2: where its classes go
    for aar in "$1"/*.aar; do
        d=${aar%.aar}
        rm -rf "$d" && mkdir -p "$d" "$2"
        (cd "$d" && jar xf "../$(basename "$aar")")
        [ -f "$d/classes.jar" ] && (cd "$2" && jar xf "../$d/classes.jar" && rm -rf META-INF)
        if [ -d "$d/res" ]; then
            res="$res -S $d/res"
            pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
        fi
    done
}
res="" pkgs=""
unpack aars classes
unpack test-aars test-classes
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    --extra-packages "${pkgs#:}" -A ../src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
