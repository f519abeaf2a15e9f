#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes on the class paths,
# and runs aapt to make R (for the app and every library package) and the resource package.
set -euo pipefail
target=$1; base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars; mkdir -p "$target/classes" "$target/test-classes" "$target/gen"
res=(); pkgs=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || { mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; }
  out=$target/classes; case $(basename "$dir") in monitor-*|espresso-*) out=$target/test-classes;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
# The databases that DatabaseHelper / ProductsDatabaseHelper copy from the assets, made from src/main/sql.
assets=$target/assets; mkdir -p "$assets"
python3 - "${SQL_DIR:-$base/src/main/sql}" "$assets" <<'PY'
import sqlite3, sys, os
sql, out = sys.argv[1], sys.argv[2]
def make(name, script):
    path = os.path.join(out, name)
    if os.path.exists(path): os.remove(path)
    db = sqlite3.connect(path); db.executescript(open(os.path.join(sql, script)).read()); db.commit(); db.close()
for cc in "COL PER CHIL ARG HON CR PAN GUA ELS NIC REPD MEX BRZ ECU TRAI".split():
    make("HPPOSManagerMobile_%s.db" % cc, "country.sql")
make("HPPOSManagerMobile_Products.db", "products.sql")
PY
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$assets" -I /usr/share/android-framework-res/framework-res.apk -J "$target/gen" -F "$target/app.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
