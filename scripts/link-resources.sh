#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that it copied into target/aar, puts their
# classes into target/classes, links the app's resources with theirs through Debian's aapt into
# target/resources.ap_ (read by Robolectric), and writes the libraries' R classes to target/r.
set -euo pipefail
export LC_ALL=C
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-x $t/r
mkdir -p $t/aar-x $t/r $t/classes
res=()
pkgs=()
for aar in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
    done
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    if [ -d "$d/res" ]; then
        # Syntax that aapt 1 can't read: <id> tags, formats on android: attrs, forward @id refs.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res+=(-S "$d/res")
    fi
done
aapt package -f --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -m -J $t/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
# The app's R is the hand-written src/main/java/com/jallano/navegador/R.java.
rm -rf $t/r/com/jallano
