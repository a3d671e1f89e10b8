#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml, exec-maven-plugin).
# 1. unpacks every AAR that Maven resolved (target/aars.txt) and puts its classes in target/classes;
# 2. runs Debian's aapt v1 on the app's res/ and the AARs' res/: R.java for the app and every
#    library package, and the resource apk that Robolectric loads;
# 3. builds the native FMOD stand-in (stubs/native) for java.library.path.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aars $T/generated-sources/r $T/native

# 1. AARs
aars=()
if [ -s $T/aars.txt ]; then IFS=: read -r -a aars < $T/aars.txt || true; fi
res_dirs=(); pkgs=()
for aar in "${aars[@]}"; do
  [ -f "$aar" ] || continue
  ver=$(basename "$(dirname "$aar")"); art=$(basename "$(dirname "$(dirname "$aar")")")
  grp=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")
  dir=$T/aars/$grp-$art-$ver
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || true; done
    # aapt v1 refuses format= on android: attrs that a styleable re-declares
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's/(<attr[^>]*name="android:[^"]*")[^>]*format="[^"]*"/\1/g; s/(<attr[^>]*)format="[^"]*"([^>]*name="android:)/\1\2/g' {} + 2>/dev/null || true
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_dirs+=("$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx.coordinatorlayout.R is a source file of the project (src/main/java)
  if [ -n "$pkg" ] && [ "$pkg" != "androidx.coordinatorlayout" ]; then pkgs+=("$pkg"); fi
done

# 2. aapt: from a copy of res/ (navigation/ moved to xml/, "@id/" made "@+id/")
R=$T/res-staged; rm -rf $R; mkdir -p $R
[ -d src/main/res ] && cp -r src/main/res/. $R/
if [ -d $R/navigation ]; then mkdir -p $R/xml; mv $R/navigation/* $R/xml/; rmdir $R/navigation; fi
find $R -name '*.xml' -exec sed -i 's/"@navigation\//"@xml\//g; s/"@id\//"@+id\//g' {} +
M=$T/AndroidManifest.xml; cp src/main/AndroidManifest.xml $M
args=(package -f -m --auto-add-overlay --no-version-vectors -M $M -I $FW -S $R)
for d in "${res_dirs[@]}"; do args+=(-S "$d"); done
[ -d src/main/assets ] && args+=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt "${args[@]}" -J $T/generated-sources/r --custom-package com.dalsalin.voomvoom \
  ${extra:+--extra-packages "$extra"} -F $T/resources.ap_
RJ=$T/generated-sources/r/com/dalsalin/voomvoom/R.java
if [ -d src/main/res/navigation ]; then   # R.navigation for the graphs that aapt saw as xml
  { echo 'package com.dalsalin.voomvoom;'; echo 'public final class RNavigation {}'; } > /dev/null
  names=$(ls src/main/res/navigation | sed 's/\.xml$//')
  sed -i '$ d' $RJ
  { echo '    public static final class navigation {'
    for n in $names; do echo "        public static final int $n = xml.$n;"; done
    echo '    }'; echo '}'; } >> $RJ
fi
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$M
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dalsalin.voomvoom
PROPS

# 3. native stand-in of FMOD
if [ -d stubs/native ]; then
  JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/native/*.c \
    -o $T/native/libnative-fmod-jni.so -lpthread
fi
