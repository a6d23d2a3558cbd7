#!/usr/bin/env bash
# Run by Maven (generate-sources) after it has copied the AARs to target/aar/{main,test}.
# - Puts each AAR's classes on the class path: main AARs in target/classes, test AARs in
#   target/test-classes (Maven puts no AAR on a class path).
# - Links the app's resources with the main AARs' resources into target/resources.ap_ with
#   Debian's aapt, and compiles the library R classes that aapt writes. The app keeps its own R.java.
# - Makes what the tests and the start command need to reach the API stand-in in stubs/: a
#   self-signed certificate for its host, a trust store that holds it, and a hosts file.
set -euo pipefail
target=$(pwd)/target
framework=/usr/share/android-framework-res/framework-res.apk
host=api.sameura-plus.example
rm -rf "$target/aar-x" "$target/r"
resources=() packages=()
for kind in main test; do
    out=$target/classes
    [ "$kind" = test ] && out=$target/test-classes
    mkdir -p "$out"
    for aar in "$target/aar/$kind"/*.aar; do
        dir=$target/aar-x/$(basename "$aar" .aar)
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        [ -f "$dir/classes.jar" ] && (cd "$out" && jar xf "$dir/classes.jar")
        if [ "$kind" = main ] && [ -d "$dir/res" ]; then
            resources+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
rm -rf "$target/classes/META-INF/MANIFEST.MF" "$target/test-classes/META-INF/MANIFEST.MF"

# What aapt (linked against API 29) rejects in the AARs' resources.
find "$target/aar-x" -path '*/res/*' -name '*.xml' -print0 | xargs -0 sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e '/android:(lStar|clipToOutline)/d'
grep -rlE '@android:(color/system_|dimen/system_app_widget_background_radius)' "$target/aar-x" \
    --include='*.xml' | grep -- '-v31/' | xargs -r rm

mkdir -p "$target/r"
aapt package -f -m --auto-add-overlay -I "$framework" -M src/main/AndroidManifest.xml \
    -S src/main/res "${resources[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/r" -F "$target/resources.ap_"
rm "$target/r/jp/ac/valrivex/ema/sameuraplus/R.java"
find "$target/r" -name R.java -print0 | xargs -0 javac -nowarn -encoding UTF-8 -d "$target/classes"

if [ ! -f "$target/truststore.p12" ]; then
    keytool -genkeypair -keystore "$target/server.p12" -storepass changeit -alias server \
        -keyalg RSA -validity 3650 -dname "CN=$host" -ext "SAN=dns:$host"
    keytool -exportcert -keystore "$target/server.p12" -storepass changeit -alias server \
        -file "$target/server.cer"
    keytool -importcert -noprompt -keystore "$target/truststore.p12" -storepass changeit \
        -alias server -file "$target/server.cer"
fi
printf '127.0.0.1 %s\n127.0.0.1 localhost\n' "$host" > "$target/hosts"
