#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks each AAR's classes into target/classes, then links
# the app's resources with every AAR's (aapt) into R classes and the resource apk Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar gen && mkdir -p aar gen classes
res=(-S ../src/main/res)
packages=()
for file in aars/*.aar; do
    dir=aar/$(basename "$file" .aar)
    unzip -qo "$file" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -J gen -M ../src/main/AndroidManifest.xml "${res[@]}" \
    -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
javac -nowarn -d classes $(find gen -name R.java)
