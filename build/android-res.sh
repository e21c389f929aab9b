#!/usr/bin/env bash
# Turns src/main/AndroidManifest.xml, src/main/res and the unpacked AARs' res into R classes and the resources apk
# (Debian's aapt v1), puts every AAR's classes on the class path (target/classes), and writes Robolectric's
# test_config.properties. Called by the pom with the build directory.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
B=$1
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# The project's R packages that aapt writes; the first commit's own R.java packages are not among them.
OWN="com.dalvetix.emudhraesignaar:in.torvenor.sdk.gateway:com.torvenor.digioupi:com.torvenor.kyc_native_camera:com.torvenor.esignMandate:com.torvenor.esignbiometric:com.torvenor.digioimageprocess"
mkdir -p "$B/aars" "$B/classes" "$B/generated-r" "$B/test-classes/com/android/tools"
res=(-S "$root/src/main/res")
pkgs=$OWN
for f in "$B"/aar-files/*.aar; do
  d="$B/aars/$(basename "$f" .aar)"
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
done
for aar in "$B"/aars/*/; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] || continue
    # Each jar's META-INF/*.kotlin_module is kept: Kotlin finds top-level functions (enableEdgeToEdge, lifecycleScope,
    # viewModels, bundleOf, ...) through it.
    stamp="$B/classes/.unzipped-kt-$(basename "$aar")-$(basename "$jar")"
    [ "$stamp" -nt "$jar" ] || { unzip -qo "$jar" -x 'META-INF/*' -d "$B/classes"
      unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$B/classes" 2>/dev/null || true; touch "$stamp"; }
  done
  if [ -d "$aar/res" ]; then
    # aapt v1 knows neither <id name=".."/> nor the API 31 attribute android:lStar, takes no format on a framework
    # attribute, and wants an id that a layout names before it defines it written as @+id.
    { grep -rlE '<id name=|android:lStar|format="[^"]*" name="android:|"@id/' "$aar/res" --include='*.xml' || true; } | while read -r f; do
      sed -i -E 's#<id name="([^"]+)"( )?/>#<item type="id" name="\1"/>#g; s#<attr name="android:lStar"( )?/>#<attr name="android_lStar" format="float"/>#g; s# android:lStar="[^"]*"##g; s#<attr format="[^"]*" name="android:#<attr name="android:#g; s#"@id/#"@+id/#g' "$f"
    done
    res+=(-S "$aar/res")
  fi
  p=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
rm -rf "$B/generated-r"; mkdir -p "$B/generated-r"
aapt package -f -m --auto-add-overlay -J "$B/generated-r" -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  --extra-packages "$pkgs" -I "$FRAMEWORK" -F "$B/resources.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=com.norterix
PROPS
