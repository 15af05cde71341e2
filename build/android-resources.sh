#!/usr/bin/env bash
# Puts the AARs' classes on the class path, gathers the assets and runs aapt: R for the app's and
# libraries' packages, and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aars" "$out/classes" "$out/test-classes" "$out/generated-sources/r"

# Each AAR: classes into the class path of its scope, resources and package for aapt.
res_args=()
packages=(com.cyvovik.update com.quavitra.mumudroidadapter)
while read -r line; do
    file=${line##*:}
    coords=${line%%:/*}
    name=$(basename "$file" .aar)
    dir="$out/aars/$name"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$file" -d "$dir"
        # aapt v1 does not know <id name="x"/> inside values.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} + 2>/dev/null || true
    fi
    case "$coords" in
        *:test) dest="$out/test-classes" ;;
        *) dest="$out/classes" ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest" -x "META-INF/*" > /dev/null
    [ "$dest" = "$out/test-classes" ] && continue
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done < <(grep -E ':aar:' "$out/aars.txt" | sed 's/^ *//')

# The assets that RDBrowserWebView.loadLocalAsset answers from cache/.
assets="$out/assets/cache"
if [ ! -f "$assets/fonts/fontawesome-webfont.ttf" ]; then
    mkdir -p "$out/npm" "$assets/js" "$assets/css" "$assets/fonts"
    npm install --silent --no-save --no-package-lock --prefix "$out/npm" \
        jquery@1.11.1 clipboard@2.0.11 @fingerprintjs/fingerprintjs@3.4.2 jquery.md5@1.0.2 uuid@8.3.2 font-awesome@4.7.0
    m="$out/npm/node_modules"
    cp "$m/jquery/dist/jquery.min.js" "$assets/js/jquery-1.11.1.min.js"
    cp "$m/clipboard/dist/clipboard.min.js" "$assets/js/clipboard.min.js"
    cp "$m/@fingerprintjs/fingerprintjs/dist/fp.min.js" "$assets/js/fp.min.js"
    cp "$m/jquery.md5/index.js" "$assets/js/jquery.md5.js"
    cp "$m/uuid/dist/umd/uuid.min.js" "$assets/js/uuid.min.js"
    cp "$m/font-awesome/css/font-awesome.css" "$assets/css/font-awesome.css"
    cp "$m/font-awesome/fonts/fontawesome-webfont.ttf" "$assets/fonts/fontawesome-webfont.ttf"
fi
cp stubs/mui.min.js "$assets/js/mui.min.js"
cp stubs/mui.min.css "$assets/css/mui.min.css"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$assets/fonts/mui.ttf"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$assets/fonts/mui-icons-extra.ttf"

gen="$out/aapt-gen"
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" --auto-add-overlay \
    -A "$out/assets" -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$gen" -F "$out/resources.ap_"

# Only changed R files are copied, so javac does not recompile everything.
(cd "$gen" && find . -name R.java) | while read -r r; do
    mkdir -p "$(dirname "$out/generated-sources/r/$r")"
    cmp -s "$gen/$r" "$out/generated-sources/r/$r" || cp "$gen/$r" "$out/generated-sources/r/$r"
done
