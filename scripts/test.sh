#!/usr/bin/env bash
# Builds BrinoTo and runs its tests under Robolectric against the stubs, from a clean checkout.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [[ ! -f /usr/share/android-framework-res/framework-res.apk ]]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
log=$(mktemp)
python3 stubs/server.py > "$log" 2>&1 &
stubs=$!
trap 'kill $stubs 2>/dev/null || true' EXIT
for _ in $(seq 50); do
  grep -q ready "$log" && break
  sleep 0.2
done
mvn -B -Pstubs test
