#!/usr/bin/env bash
# Compiles the app's resources with the resources of every unpacked AAR into one table (Debian's aapt):
# writes the R classes of the app, its SDK packages and every AAR package, the resource package that
# Robolectric reads in its binary mode, and the test config that points Robolectric at them.
# Usage: build/aapt.sh [target dir]   (Maven copies the AARs into <target>/aar-files first)
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$top/target}
aars=$target/aars
gen=$target/generated-sources/r
mkdir -p "$gen" "$aars" "$target/classes" "$target/test-classes/com/android/tools"
# Forget AARs that the build no longer copies (a renamed or dropped dependency).
for dir in "$aars"/*/; do
  [ -d "$dir" ] && [ ! -f "$target/aar-files/$(basename "$dir").aar" ] && rm -rf "$dir"
done
# Unpack each AAR once; its classes go onto the main class path, androidx.test's monitor onto the test one.
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  [ "$dir/.done" -nt "$aar" ] && continue
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  classes=$target/classes
  [ "$name" = androidx.test.monitor ] && classes=$target/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$classes" 2>/dev/null || [ $? = 11 ]; fi
  done
  # aapt 1 doesn't know the <id> tag of newer AARs: write it as <item type="id">.
  [ -d "$dir/res/values" ] && sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$dir"/res/values/*.xml
  touch "$dir/.done"
done
args=(-S "$top/src/main/res")
packages=com.belrazo.sdk:com.belrazo.core:com.evrizo.engine.sdk:com.radaee.viewlib
for dir in "$aars"/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=":$pkg"
done
[ -d "$top/src/main/assets" ] && args+=(-A "$top/src/main/assets")
# The manifest's package is the R classes' package (the namespace); the app's id, which its intents, authorities and
# accounts name, is com.evrizo.mobile.android.efftel: the manifest that is packaged and that Robolectric reads gets
# that id, with its relative class names made whole, as Android's manifest merger does.
sed -e 's/package="com.evrizo.mobile.android"/package="com.evrizo.mobile.android.efftel"/' \
  -e 's/android:name="\./android:name="com.evrizo.mobile.android./g' "$top/src/main/AndroidManifest.xml" > "$target/AndroidManifest.xml"
# Each library's manifest is merged in, as the manifest merger does: its permissions and its application's components
# (${applicationId} and relative class names filled in); a component that the manifest holds already takes the new
# one's children. A component in a package that a stand-in under stubs/ serves is left out: that part of the library
# (firebase-iid's push receiver) isn't had.
for dir in "$aars"/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  top=$top perl -0777 -e '
    my ($app, $lib) = (scalar <STDIN>, scalar <>);
    $lib =~ s/<!--.*?-->//gs;
    my ($pkg) = $lib =~ /package="([^"]*)"/;
    $lib =~ s/\$\{applicationId\}/com.evrizo.mobile.android.efftel/g;
    $lib =~ s/android:name="\./android:name="$pkg./g;
    $lib =~ s/\s+tools:\w+="[^"]*"//g;
    for my $perm ($lib =~ /(<uses-permission\b[^>]*\/>)/g) {
      my ($name) = $perm =~ /android:name="([^"]*)"/;
      $app =~ s/(\n\s*<application\b)/\n    $perm$1/ unless $app =~ /<uses-permission\b[^>]*android:name="\Q$name\E"/;
    }
    my ($components) = $lib =~ /<application\b[^>]*>(.*)<\/application>/s;
    while (defined $components && $components =~ /(<(\w[\w-]*)\b([^>]*?)(?:\/>|>(.*?)<\/\2>))/gs) {
      my ($element, $tag, $attrs, $children) = ($1, $2, $3, $4 // "");
      my ($name) = $attrs =~ /android:name="([^"]*)"/;
      (my $package = $name) =~ s/\.[^.]*$//;
      $package =~ s/\./\//g;
      next if $tag ne "meta-data" && -d "$ENV{top}/stubs/$package";
      if ($app =~ s/(<$tag\b[^>]*android:name="\Q$name\E"[^>]*?)\s*\/>/$1>$children<\/$tag>/s
          || $app =~ s/(<$tag\b[^>]*android:name="\Q$name\E"[^>]*>.*?)(<\/$tag>)/$1$children$2/s) {
        next;
      }
      $app =~ s/(\n\s*<\/application>)/\n        $element$1/;
    }
    print $app;
  ' "$dir/AndroidManifest.xml" < "$target/AndroidManifest.xml" > "$target/AndroidManifest.merged" && mv "$target/AndroidManifest.merged" "$target/AndroidManifest.xml"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$target/AndroidManifest.xml" --custom-package com.evrizo.mobile.android "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_" -J "$gen" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$target/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.evrizo.mobile.android
PROPS
