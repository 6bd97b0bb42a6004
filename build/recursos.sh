#!/usr/bin/env bash
# Run by Maven at generate-sources. Without Gradle nothing puts an AAR on a class path, so this
# unpacks the AARs that dependency:copy-dependencies left in target/aars into target/classes, links
# their resources and src/main/res with Debian's aapt2 into target/app.ap_ (read by Robolectric),
# and compiles the R classes into target/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/gen
mkdir -p $t/aar $t/gen $t/classes
paquetes=com.caltedor.datamodel
recursos=()
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
  done
  if [ -d "$d/res" ]; then
    # aapt2 at API 29 reads neither the -v31.. folders nor android:lStar
    rm -rf "$d"/res/*-v3[1-9]
    [ -f "$d/res/values/values.xml" ] &&
      sed -i 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' "$d/res/values/values.xml"
    aapt2 compile --dir "$d/res" -o "$d/res.zip"
    recursos+=(-R "$d/res.zip")
  fi
  if [ -s "$d/R.txt" ]; then
    paquetes+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  fi
done
aapt2 compile --dir src/main/res -o $t/res.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  -o $t/app.ap_ --java $t/gen --auto-add-overlay "${recursos[@]}" -R $t/res.zip --extra-packages "$paquetes"
javac -nowarn -d $t/classes $(find $t/gen -name '*.java')
